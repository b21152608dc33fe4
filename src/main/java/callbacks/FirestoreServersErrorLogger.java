package callbacks;

import android.util.Log;

import io.reactivex.functions.Consumer;

public final class FirestoreServersErrorLogger implements Consumer {
    public final String lang;
    public final int mode;

    public FirestoreServersErrorLogger(String lang, int mode) {
        this.lang = lang;
        this.mode = mode;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 8:
                Log.e("RepositoryImpl", "Firestore servers by type failed [" + this.lang + "]", (Throwable) obj);
                return;
            default:
                Log.e("RepositoryImpl", "Firestore servers by language failed [" + this.lang + "]", (Throwable) obj);
                return;
        }
    }
}
