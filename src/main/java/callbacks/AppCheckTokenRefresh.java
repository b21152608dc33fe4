package callbacks;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.injection.NetworkModule;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/** Gets an App Check token (forced when asked) and hands it to the HTTP client. */
public final class AppCheckTokenRefresh implements CompletableOnSubscribe {
    public final RepositoryImpl repository;
    public final boolean forceRefresh;

    public AppCheckTokenRefresh(RepositoryImpl repository, boolean forceRefresh) {
        this.repository = repository;
        this.forceRefresh = forceRefresh;
    }

    @Override // io.reactivex.CompletableOnSubscribe
    public final void subscribe(CompletableEmitter emitter) {
        FirebaseAppCheck.getInstance().getAppCheckToken(this.forceRefresh)
                .addOnSuccessListener((OnSuccessListener<AppCheckToken>) token -> {
                    NetworkModule.appCheckToken = token.getToken();
                    emitter.onComplete();
                })
                .addOnFailureListener((OnFailureListener) emitter::tryOnError);
    }
}
