/*
 * Invokes the relayApi HTTPS callable with params and delivers the result through a Single.
 * subscribe starts the call and routes the outcome, on the data source's executor, to
 * ResultListener kind 1, which checks httpStatus and body and emits a CodeActivationResponse or an
 * HttpException, or to kind 2, which logs and emits a generic HTTP error. apply ignores its
 * argument and returns a new SingleCreate over a copy, so each subscription makes its own call.
 */
package relay;

import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableReference;
import com.valtavo.lib.data.firestore.FirestoreDataSource;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * Calls the Cloud Function "relayApi" with the given parameters.
 * apply creates a new Single that makes the same call.
 */
public final class RelayApiCaller implements Function, SingleOnSubscribe {

    public final FirestoreDataSource dataSource;
    /**
     * Sent unchanged as the callable's payload and shared by the copies that apply creates.
     */
    public final HashMap params;

    public RelayApiCaller(FirestoreDataSource dataSource,
                          HashMap params) {
        this.dataSource = dataSource;
        this.params = params;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        FirestoreDataSource src = dataSource;
        FirebaseFunctions functions = src.functions;
        Task task = functions.getHttpsCallable("relayApi").call(params);
        ExecutorService executor = src.executor;
        task.addOnSuccessListener(executor, new ResultListener(emitter, 1))
            .addOnFailureListener(executor, new ResultListener(emitter, 2));
    }

    @Override
    public Object apply(Object user) {
        return new SingleCreate<>(new RelayApiCaller(dataSource, params));
    }
}
