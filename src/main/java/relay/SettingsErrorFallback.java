/*
 * onErrorResumeNext handler that either passes the error on as Single.error or reloads path
 * through dataSource.defer with a DocumentLoader that uses true as the final argument. A reload
 * happens only when skipRetry is false and isRetryableError accepts the error. Type 0 reloads via
 * loadSettings and logs the non-silent errors it does not reload; any other type reloads via
 * loadStats and logs nothing.
 */
package relay;

import android.util.Log;

import com.valtavo.lib.data.firestore.FirestoreDataSource;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * type=0: loadSettings onErrorResumeNext
 * others: onErrorResumeNext that tries again through loadStats
 */
public final class SettingsErrorFallback implements Function {

    public final FirestoreDataSource dataSource;
    /**
     * When true, no reload is made for either type.
     */
    public final boolean skipRetry;
    public final String path;
    public final int type;

    public SettingsErrorFallback(FirestoreDataSource dataSource,
                                 boolean skipRetry,
                                 String path,
                                 int type) {
        this.dataSource = dataSource;
        this.skipRetry  = skipRetry;
        this.path       = path;
        this.type       = type;
    }

    @Override
    public Object apply(Object input) {
        Throwable e = (Throwable) input;
        if (type == 0) {
            // loadSettings: on an error worth retrying, loads again with forceServer
            if (skipRetry || !FirestoreDataSource.isRetryableError(e)) {
                if (!FirestoreDataSource.isSilentError(e))
                    Log.e("FirestoreDataSource", "loadSettings ← ERROR [settings/" + path + "]", e);
                return Single.error(e);
            }
            // DocumentLoader type 3 calls loadSettings(path, true) once the deferred Single is
            // subscribed.
            return dataSource.defer(new DocumentLoader(dataSource, path, 3));
        }
        // tries again on an error worth retrying
        if (skipRetry || !FirestoreDataSource.isRetryableError(e)) {
            return Single.error(e);
        }
        // DocumentLoader type 0 calls loadStats(path, true).
        return dataSource.defer(new DocumentLoader(dataSource, path, 0));
    }
}
