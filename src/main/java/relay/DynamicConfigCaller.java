/*
 * Calls the getDynamicConfig HTTPS callable with params and turns the reply into a Single.
 * subscribe starts the call and attaches one DynamicConfigListener for success and another for
 * failure, both carrying ip and both run on the data source's executor. apply ignores its argument
 * and returns a new SingleCreate over a copy of this caller, so the call is made again for each
 * subscriber.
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
 * Calls the Cloud Function "getDynamicConfig" with the given parameters;
 * DynamicConfigListener handles the result.
 */
public final class DynamicConfigCaller implements SingleOnSubscribe, Function {

    public final FirestoreDataSource dataSource;
    /**
     * Passed as-is to call(); the copies made by apply share this same map instance.
     */
    public final HashMap params;
    /**
     * Used only in the listeners' log and error messages; it is not added to params here.
     */
    public final String ip;

    public DynamicConfigCaller(FirestoreDataSource dataSource,
                               HashMap params,
                               String ip) {
        this.dataSource = dataSource;
        this.params = params;
        this.ip = ip;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        FirestoreDataSource src = dataSource;
        FirebaseFunctions functions = src.functions;
        Task task = functions.getHttpsCallable("getDynamicConfig").call(params);
        ExecutorService executor = src.executor;
        task.addOnSuccessListener(executor, new DynamicConfigListener(emitter, ip))
            .addOnFailureListener(executor, new DynamicConfigListener(ip, emitter));
    }

    @Override
    public Object apply(Object userObj) {
        return new SingleCreate<>(new DynamicConfigCaller(dataSource, params, ip));
    }
}
