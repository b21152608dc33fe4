/*
 * Turns the getDynamicConfig outcome into a Single result: success emits the non-empty string
 * found under the response's config key, and every other outcome is emitted as an error that names
 * ip. Failures are logged unless isSilentError accepts the exception.
 */
package relay;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.functions.HttpsCallableResult;
import com.valtavo.lib.data.firestore.FirestoreDataSource;

import io.reactivex.SingleEmitter;

import java.util.Map;

/**
 * Success and failure listener of fetchDynamicConfig.
 */
public final class DynamicConfigListener implements OnSuccessListener<Object>, OnFailureListener {

    public final SingleEmitter emitter;
    public final String ip;

    public DynamicConfigListener(SingleEmitter emitter, String ip) {
        this.emitter = emitter;
        this.ip      = ip;
    }

    /**
     * Sets the same fields as the other constructor with the arguments swapped;
     * DynamicConfigCaller uses this order for the failure listener.
     */
    public DynamicConfigListener(String ip, SingleEmitter emitter) {
        this.ip      = ip;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(Exception e) {
        if (!FirestoreDataSource.isSilentError(e))
            Log.e("FirestoreDataSource", "fetchDynamicConfig ← ERROR ip=" + ip, e);
        // Guards against a null exception so emitError always receives a Throwable.
        Throwable fallback = e != null ? e : new Exception("getDynamicConfig failed");
        FirestoreDataSource.emitError(emitter, fallback);
    }

    @Override
    public void onSuccess(Object result) {
        HttpsCallableResult callResult = (HttpsCallableResult) result;
        Object data = callResult.getData();
        // A reply that is not a map, null included, counts as an invalid response.
        if (!(data instanceof Map)) {
            FirestoreDataSource.emitError(emitter, new Exception("getDynamicConfig: invalid response for ip: " + ip));
            return;
        }
        Object config = ((Map<?, ?>) data).get("config");
        // config false means the server reported itself unavailable, e.g. a reply of config=false
        // emits the error "Server unavailable: " followed by ip.
        if (config instanceof Boolean && !((Boolean) config)) {
            FirestoreDataSource.emitError(emitter, new Exception("Server unavailable: " + ip));
            return;
        }
        if (config instanceof String && !((String) config).isEmpty()) {
            FirestoreDataSource.emitSuccess(emitter, (String) config);
            return;
        }
        // Reached when config is missing, true, an empty string or any other type; all of these
        // count as unavailable.
        FirestoreDataSource.emitError(emitter, new Exception("Server unavailable: " + ip));
    }
}
