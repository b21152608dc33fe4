/*
 * Reads one Firestore document, collection/docId, and exposes it as a Single. subscribe issues
 * get(Source.DEFAULT) and hands the result to a DocumentSnapshotListener of kind 8 on success or
 * to a ResultListener of kind 3, which forwards the error unchanged, on failure; both run on the
 * data source's executor. apply ignores its input and returns a new SingleCreate over a fresh
 * DocumentFetcher of type 2, so each subscription performs its own read.
 */
package relay;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.valtavo.lib.data.firestore.FirestoreDataSource;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * subscribe: reads the document collection/docId (Source.DEFAULT).
 * apply: creates a Single that reads the same document.
 */
public final class DocumentFetcher implements Function, SingleOnSubscribe {

    public final FirestoreDataSource dataSource;
    public final String collection;
    public final String docId;
    /**
     * Read only by apply, and both of its branches build type 2; subscribe ignores it.
     */
    public final int type; // 2 = read the document

    public DocumentFetcher(FirestoreDataSource dataSource,
                           String collection,
                           String docId,
                           int type) {
        this.dataSource = dataSource;
        this.collection = collection;
        this.docId      = docId;
        this.type       = type;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        FirestoreDataSource src = dataSource;
        FirebaseFirestore firestore = src.firestore;
        // Source.DEFAULT lets Firestore answer from its local cache when the server cannot be
        // reached, unlike the Source.SERVER read in ShortcodeLookup.
        Task task = firestore.collection(collection).document(docId).get(Source.DEFAULT);
        ExecutorService executor = src.executor;
        task.addOnSuccessListener(executor, new DocumentSnapshotListener(emitter, collection, docId, 8))
            .addOnFailureListener(executor, new ResultListener(emitter, 3));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object apply(Object input) {
        // Both branches build the same Single, so any type value yields a read of
        // collection/docId.
        switch (type) {
            case 0:
                return new SingleCreate<>(new DocumentFetcher(dataSource, collection, docId, 2));
            default:
                return new SingleCreate<>(new DocumentFetcher(dataSource, collection, docId, 2));
        }
    }
}
