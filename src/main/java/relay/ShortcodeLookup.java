/*
 * Builds Singles keyed by a shortcode, either as a direct Firestore read or as a step in a chain
 * via apply. subscribe reads shortcodes/{shortcode} from the server and hands the result to
 * ResultListener kind 4, which emits whether expires_at is in the future, or to kind 5 on failure.
 * apply, chosen by type, returns a fresh Single that reads the settings, faq or stats document for
 * the shortcode through DocumentFetcher, or performs a shortcode check. Type 4 instead acts as an
 * error handler that falls back to the English FAQ.
 */
package relay;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Source;
import com.valtavo.lib.data.firestore.FirestoreDataSource;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * subscribe: reads shortcodes/{shortcode} from the server.
 * apply by type:
 * type=0: settings/{shortcode}
 * type=1: shortcode check
 * type=2: faq/{shortcode}
 * type=4: fallback on an error (the "en" FAQ)
 * others: stats/{shortcode}
 */
public final class ShortcodeLookup implements Function, SingleOnSubscribe {

    public final FirestoreDataSource dataSource;
    public final String shortcode;
    /**
     * Selects apply's result; type 3, which apply itself uses for the shortcode check, falls into
     * the default stats branch if apply is called on such an instance.
     */
    public final int type;

    public ShortcodeLookup(FirestoreDataSource dataSource,
                           String shortcode,
                           int type) {
        this.dataSource = dataSource;
        this.shortcode  = shortcode;
        this.type       = type;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        FirestoreDataSource src = dataSource;
        // Source.SERVER skips the local cache, so an offline read fails instead of returning a
        // cached expiry.
        Task task = src.firestore.collection("shortcodes").document(shortcode).get(Source.SERVER);
        ExecutorService executor = src.executor;
        task.addOnSuccessListener(executor, new ResultListener(emitter, 4))
            .addOnFailureListener(executor, new ResultListener(emitter, 5));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object apply(Object input) {
        switch (type) {
            case 0:
                // settings/{shortcode}
                return new SingleCreate<>(new DocumentFetcher(dataSource, "settings", shortcode, 2));
            case 1:
                // shortcode check
                return new SingleCreate<>(new ShortcodeLookup(dataSource, shortcode, 3));
            case 2:
                // faq/{shortcode}
                return new SingleCreate<>(new DocumentFetcher(dataSource, "faq", shortcode, 2));
            case 4: {
                // onErrorResumeNext: when the document is missing loads the "en" FAQ, else passes the error on
                Throwable error = (Throwable) input;
                boolean firestoreError = error instanceof FirebaseFirestoreException;
                // Falls back when the error is NOT_FOUND or isFallbackError accepts it, and the
                // shortcode is not already "en" in any case, so the English FAQ is never requested
                // again after it failed; e.g. "de" with NOT_FOUND loads "en", while "EN" passes
                // the error on.
                if ((firestoreError
                        && ((FirebaseFirestoreException) error).getCode() == FirebaseFirestoreException.Code.NOT_FOUND
                        || FirestoreDataSource.isFallbackError(error))
                    && !shortcode.equalsIgnoreCase("en")) {
                    if (firestoreError) {
                        ((FirebaseFirestoreException) error).getCode().name();
                    } else {
                        error.getClass();
                    }
                    // Passes false as the second argument, unlike the reloads in the error
                    // fallbacks, which pass true.
                    return dataSource.loadFaq("en", false);
                }
                return Single.error(error);
            }
            // Any type other than 0, 1, 2 and 4, type 3 included, reads the stats document.
            default:
                // stats/{shortcode}
                return new SingleCreate<>(new DocumentFetcher(dataSource, "stats", shortcode, 2));
        }
    }
}
