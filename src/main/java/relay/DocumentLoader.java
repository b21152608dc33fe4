/*
 * Callable that, when invoked, starts a new load of one keyed document through the data source
 * with true as the second argument. Type chooses the loader: 0 stats, 1 FAQ, 2 server config, any
 * other value settings.
 */
package relay;

import com.valtavo.lib.data.firestore.FirestoreDataSource;

import java.util.concurrent.Callable;

/**
 * Loads the document again, reading from the server (forceServer = true).
 */
public final class DocumentLoader implements Callable<Object> {
    public final FirestoreDataSource dataSource;
    public final String key;
    public final int  type; // 0=stats, 1=faq, 2=serverConfig, 3=settings

    public DocumentLoader(FirestoreDataSource dataSource,
                          String key,
                          int type) {
        this.dataSource = dataSource;
        this.key        = key;
        this.type       = type;
    }

    @Override
    public Object call() {
        // Type 3 and any unlisted value both fall to loadSettings.
        switch (type) {
            case 0: return dataSource.loadStats(key, true);
            case 1: return dataSource.loadFaq(key, true);
            case 2: return dataSource.loadServerConfig(key, true);
            default: return dataSource.loadSettings(key, true);
        }
    }
}
