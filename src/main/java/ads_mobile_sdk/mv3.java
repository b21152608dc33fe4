package ads_mobile_sdk;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.valtavo.lib.data.firestore.FirestoreDataSource;
import com.valtavo.lib.data.pojo.GetProRequest;
import com.valtavo.lib.data.repo.RepositoryImpl;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.Function;

public final class mv3 implements OnFailureListener, Function {
    public final int mode;
    public final Object first;
    public final Object second;

    public mv3(int i, Object obj, Object obj2) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        switch (this.mode) {
            default:
                // Anonymous sign-in failed
                if (!FirestoreDataSource.isSilentError(exc)) {
                    Log.e("FirestoreDataSource", "signIn ← FAILED", exc);
                }
                FirestoreDataSource.emitError((SingleEmitter) this.second, exc);
                return;
        }
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        switch (this.mode) {
            default:
                RepositoryImpl repositoryImpl = (RepositoryImpl) this.first;
                GetProRequest request = (GetProRequest) this.second;
                return repositoryImpl.handleApiError(Single.defer(() -> repositoryImpl.apiService.getPro(request)), (Throwable) obj);
        }
    }
}
