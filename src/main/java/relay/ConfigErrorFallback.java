/*
 * Error handler for Single chains: given a Throwable it returns either Single.error with the same
 * error or a deferred reload through the data source. The reload is taken only when skipRetry is
 * false and FirestoreDataSource.isRetryableError accepts the error. Type chooses the reload: 0
 * reloads server config for path, 1 reloads the FAQ for path, and any other value reloads
 * collection subKey, document path via PairDocumentLoader type 0.
 */
package relay;

import android.util.Log;

import com.valtavo.lib.data.firestore.FirestoreDataSource;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * type=0: loadServerConfig onErrorResumeNext
 * type=1: loadFaq onErrorResumeNext
 * others: onErrorResumeNext that loads subKey/path again
 */
public final class ConfigErrorFallback implements Function {

    public final FirestoreDataSource dataSource;
    /**
     * When true, every error is returned as Single.error with no reload, whatever its kind.
     */
    public final boolean skipRetry;
    public final String path;
    public final String subKey;
    public final int type;

    public ConfigErrorFallback(FirestoreDataSource dataSource,
                               boolean skipRetry,
                               String path,
                               String subKey,
                               int type) {
        this.dataSource = dataSource;
        this.skipRetry  = skipRetry;
        this.path       = path;
        this.subKey     = subKey;
        this.type       = type;
    }

    @Override
    public Object apply(Object input) {
        Throwable e = (Throwable) input;
        switch (type) {
            case 0: {
                if (skipRetry || !FirestoreDataSource.isRetryableError(e)) {
                    // Only types 0 and 1 log the errors they pass on; the default type passes them
                    // on silently.
                    Log.e("FirestoreDataSource", "loadServerConfig ← ERROR [" + subKey + "/" + path + "]", e);
                    return Single.error(e);
                }
                // Deferred, so the reload starts only when the returned Single is subscribed;
                // DocumentLoader type 2 calls loadServerConfig(path, true).
                return dataSource.defer(new DocumentLoader(dataSource, path, 2));
            }
            case 1: {
                if (skipRetry || !FirestoreDataSource.isRetryableError(e)) {
                    Log.e("FirestoreDataSource", "loadFaq ← ERROR [faq/" + subKey + "]", e);
                    return Single.error(e);
                }
                return dataSource.defer(new DocumentLoader(dataSource, path, 1));
            }
            default: {
                if (skipRetry || !FirestoreDataSource.isRetryableError(e)) {
                    return Single.error(e);
                }
                // subKey goes in as the collection and path as the document id, so
                // PairDocumentLoader type 0 calls loadDocument(subKey, path, true).
                return dataSource.defer(new PairDocumentLoader(dataSource, subKey, path, 0));
            }
        }
    }
}
