/*
 * Callable used through dataSource.defer to reload collection/docId with true as the final
 * argument: type 0 calls loadDocument, any other type calls getDocument. Nothing is loaded until
 * call() is invoked.
 */
package relay;

import com.valtavo.lib.data.firestore.FirestoreDataSource;

import java.util.concurrent.Callable;

/**
 * Loads the document collection/docId again, reading from the server.
 * type=0: loadDocument
 * others: getDocument
 */
public final class PairDocumentLoader implements Callable<Object> {

    public final FirestoreDataSource dataSource;
    public final String collection;
    public final String docId;
    public final int type;

    public PairDocumentLoader(FirestoreDataSource dataSource,
                              String collection,
                              String docId,
                              int type) {
        this.dataSource = dataSource;
        this.collection = collection;
        this.docId      = docId;
        this.type       = type;
    }

    @Override
    public Object call() {
        // Only 0 is special; e.g. type 1 or -1 both go to getDocument.
        if (type == 0) {
            return dataSource.loadDocument(collection, docId, true);
        }
        return dataSource.getDocument(collection, docId, true);
    }
}
