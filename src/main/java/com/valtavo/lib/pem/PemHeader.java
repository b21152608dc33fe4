package com.valtavo.lib.pem;

import android.content.Context;
import android.util.Base64;

import com.valtavo.lib.App;
import com.valtavo.lib.injection.NetworkModule;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header that goes with a server-list request: a PEM block ("CLIENT KEY") whose body is the Base64 of
 * {"lang","mode","key","package","time"} — the content language and the client's key (mode 0: the app id of the
 * activated code, mode 1: the force key). The whole block is Base64-encoded once more to fit on one header line.
 */
public final class PemHeader {
    public static String build(Context context, String lang) {
        try {
            int mode = NetworkModule.keyMode;
            String key = mode == 1 && App.forceKey != null
                    ? new String(App.forceKey, StandardCharsets.UTF_8)
                    : context.getSharedPreferences("preference_setting", Context.MODE_MULTI_PROCESS).getString("key_app_id", "");
            JSONObject body = new JSONObject().put("lang", lang).put("mode", mode).put("key", key)
                    .put("package", context.getPackageName()).put("time", System.currentTimeMillis());
            String pem = "-----BEGIN CLIENT KEY-----\n"
                    + Base64.encodeToString(body.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)
                    + "-----END CLIENT KEY-----\n";
            return Base64.encodeToString(pem.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new PemGenerationException(e);
        }
    }
}
