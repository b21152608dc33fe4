package relay;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.valtavo.lib.data.firestore.FirestoreDataSource;

import io.reactivex.SingleEmitter;

/**
 * DocumentFetcher success: the fields of the document collection/docId, or NOT_FOUND when the document is missing.
 */
public final class DocumentSnapshotListener implements OnSuccessListener<Object> {
    public final int mode;
    public final SingleEmitter emitter;
    public final String collection;
    public final String docId;

    public DocumentSnapshotListener(SingleEmitter emitter, String collection, String docId, int mode) {
        this.mode = mode;
        this.emitter = emitter;
        this.collection = collection;
        this.docId = docId;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        DocumentSnapshot snapshot = (DocumentSnapshot) obj;
        if (snapshot != null && snapshot.exists()) {
            FirestoreDataSource.emitSuccess(emitter, snapshot.getData());
            return;
        }
        FirestoreDataSource.emitError(emitter, new FirebaseFirestoreException(
                "Document " + collection + "/" + docId + " not found", FirebaseFirestoreException.Code.NOT_FOUND));
    }
}
