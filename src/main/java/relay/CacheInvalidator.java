/*
 * Wraps anonymous sign-in in a Single and clears the data source's cached auth value when an error
 * is accepted. As a SingleOnSubscribe it starts signInAnonymously on the data source's auth and
 * routes the outcome, on the data source's executor, to a ResultListener of kind 0 or to an mv3
 * listener. As a Consumer its behaviour depends on type: type 1 clears cachedAuth for any input,
 * other types only for a TimeoutException, in both cases while holding the data source's lock.
 */
package relay;

import ads_mobile_sdk.mv3;

import com.google.android.gms.tasks.Task;
import com.valtavo.lib.data.firestore.FirestoreDataSource;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

/**
 * subscribe: anonymous sign-in.
 * type=1: clears the cached value on an error
 * others: clears the cached value only on a TimeoutException
 */
public final class CacheInvalidator implements SingleOnSubscribe, Consumer {

    /**
     * Chooses what accept does: 1 clears on any input, every other value clears only on a
     * TimeoutException.
     */
    public final int type;
    public final FirestoreDataSource dataSource;

    public CacheInvalidator(FirestoreDataSource dataSource, int type) {
        this.type       = type;
        this.dataSource = dataSource;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        FirestoreDataSource src = dataSource;
        Task task = src.auth.signInAnonymously();
        ExecutorService executor = src.executor;
        // Both listeners run on the data source's executor; ResultListener kind 0 emits the
        // signed-in user, or an error when the result has no user.
        task.addOnSuccessListener(executor, new ResultListener(emitter, 0))
            .addOnFailureListener(executor, new mv3(16, src, emitter));
    }

    @Override
    public void accept(Object error) {
        switch (type) {
            case 1: {
                // clears the cached value on an error
                FirestoreDataSource src = dataSource;
                synchronized (src.lock) {
                    src.cachedAuth = null;
                }
                break;
            }
            default: {
                // clears the cached value only on a timeout
                Throwable err = (Throwable) error;
                FirestoreDataSource src = dataSource;
                if (err instanceof TimeoutException) {
                    synchronized (src.lock) {
                        src.cachedAuth = null;
                    }
                }
                break;
            }
        }
    }
}
