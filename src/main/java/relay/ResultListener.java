/*
 * Adapts Firebase task outcomes to an RxJava SingleEmitter, with kind choosing how a result or an
 * error becomes an emission. On success, 0 emits the signed-in user, 1 unpacks a relayApi reply
 * into a CodeActivationResponse or an HttpException, and any other kind treats the value as a
 * shortcode document and emits whether expires_at lies in the future. On failure, 2 emits a
 * generic HTTP error, 3 forwards the exception, and any other kind logs and forwards it. Callers
 * create one instance per task, paired with the emitter of the subscription that started it.
 */
package relay;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;
import com.valtavo.lib.data.firestore.FirestoreDataSource;
import com.valtavo.lib.data.pojo.CodeActivationResponse;

import io.reactivex.SingleEmitter;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Success/failure listener of the FirebaseFirestore and FirebaseFunctions tasks.
 *
 * kind values:
 * 0 — signInAnonymously success
 * 1 — relayApi success
 * 2 — relayApi failure
 * 3 — generic failure: the error is passed to the emitter
 * 4 — shortcode success: checks expires_at
 * 5 — shortcode failure
 */
public final class ResultListener implements OnSuccessListener<Object>, OnFailureListener {

    /**
     * Unlisted values fall into each method's default branch: on failure kinds 0, 1 and 4 behave
     * like 5, and on success kinds 2, 3 and 5 behave like 4.
     */
    public final int kind;

    @SuppressWarnings("rawtypes")
    public final SingleEmitter emitter;

    public ResultListener(@SuppressWarnings("rawtypes") SingleEmitter emitter, int kind) {
        this.kind    = kind;
        this.emitter = emitter;
    }

    // ── OnFailureListener ─────────────────────────────────────────────────────

    @SuppressWarnings("rawtypes")
    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            case 2: {
                // relayApi failure
                Log.e("FirestoreDataSource", "relayActivateCode ← relay call FAILED", e);
                // The original exception is only logged; subscribers see the same generic
                // HttpException as for a malformed reply.
                HttpException httpErr = FirestoreDataSource.genericHttpError();
                FirestoreDataSource.emitError(emitter, (Throwable) httpErr);
                break;
            }
            case 3:
                // generic failure
                FirestoreDataSource.emitError(emitter, e);
                break;
            default: {
                // shortcode failure
                if (!FirestoreDataSource.isSilentError(e))
                    Log.e("FirestoreDataSource", "checkShortcodePass ← transport error (unknown)", e);
                // Ensures emitError receives a non-null Throwable even when the task reports no
                // exception.
                Throwable fallback = e != null ? e : new Exception("shortcode check failed");
                FirestoreDataSource.emitError(emitter, fallback);
                break;
            }
        }
    }

    // ── OnSuccessListener ─────────────────────────────────────────────────────

    @Override
    public void onSuccess(Object value) {
        ResultListener listener = this;
        switch (listener.kind) {
            case 0: {
                // signInAnonymously success
                AuthResult authResult = (AuthResult) value;
                // A completed sign-in with no user is emitted as an error, so subscribers never
                // receive a null user.
                if (authResult.getUser() != null) {
                    FirestoreDataSource.emitSuccess(listener.emitter, authResult.getUser());
                } else {
                    FirestoreDataSource.emitError(listener.emitter,
                            new Exception("signInAnonymously returned null user"));
                }
                break;
            }
            case 1: {
                // relayApi success
                HttpsCallableResult result = (HttpsCallableResult) value;
                Object data = result.getData();
                if (!(data instanceof Map)) {
                    FirestoreDataSource.emitError(listener.emitter, (Throwable) FirestoreDataSource.genericHttpError());
                    break;
                }
                Map<?, ?> map = (Map<?, ?>) data;
                Object statusObj = map.get("httpStatus");
                // A missing or non-numeric httpStatus becomes 0 and so fails the 200 check below.
                int httpStatus = (statusObj instanceof Number)
                        ? ((Number) statusObj).intValue() : 0;
                Object bodyObj = map.get("body");

                // A non-200 status and a non-map body produce the same generic error, e.g.
                // httpStatus 500 or a string body both end here.
                if (httpStatus != 200 || !(bodyObj instanceof Map)) {
                    FirestoreDataSource.emitError(listener.emitter, (Throwable) FirestoreDataSource.genericHttpError());
                    break;
                }

                Map<?, ?> body = (Map<?, ?>) bodyObj;
                Object bodyStatusObj = body.get("status");
                // The same default of 0 applies to the body status, so a missing status is handled
                // as a failure.
                int status = (bodyStatusObj instanceof Number)
                        ? ((Number) bodyStatusObj).intValue() : 0;

                if (status == 1) {
                    // Serializes the map to JSON and parses it back with Gson to fill
                    // CodeActivationResponse's fields from the map's keys.
                    Object activation = new Gson().fromJson(new Gson().toJson(body), CodeActivationResponse.class);
                    FirestoreDataSource.emitSuccess(listener.emitter, (CodeActivationResponse) activation);
                } else {
                    Object errorObj = body.get("error");
                    int code = (errorObj instanceof Number)
                            ? ((Number) errorObj).intValue() : 0;
                    // Rebuilds the error as JSON with the code, e.g. error 7 gives
                    // {"status":0,"error":7}; a missing or non-numeric error becomes 0.
                    String errJson = "{\"status\":0,\"error\":" + code + "}";
                    ResponseBody errBody = ResponseBody.create(MediaType.parse("application/json"), errJson);
                    // The emitted HttpException has status 400 and carries that JSON as its error
                    // body.
                    FirestoreDataSource.emitError(listener.emitter,
                            (Throwable) new HttpException(Response.error(400, errBody)));
                }
                break;
            }
            default: {
                // shortcode success: валиден, ако expires_at е в бъдещето
                DocumentSnapshot doc = (DocumentSnapshot) value;
                if (doc != null && doc.exists()) {
                    Long expiresAt = doc.getLong("expires_at");
                    // Expiry is compared in whole seconds with a strict greater-than, e.g. now
                    // 5500 ms gives 5 s, so expires_at 5 is already invalid and 6 is valid.
                    long nowSecs = System.currentTimeMillis() / 1000;
                    // A missing expires_at gives null and so false, not an error.
                    boolean valid = expiresAt != null && expiresAt > nowSecs;
                    FirestoreDataSource.emitSuccess(listener.emitter, (Boolean) valid);
                } else {
                    // A null or absent document is reported as an invalid code, false, rather than
                    // as an error.
                    FirestoreDataSource.emitSuccess(listener.emitter, (Boolean) false);
                }
                break;
            }
        }
    }
}
