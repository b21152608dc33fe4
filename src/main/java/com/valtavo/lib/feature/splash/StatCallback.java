package com.valtavo.lib.feature.splash;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Answer of the API's stat/{app} call: the servers count (a number), kept as Firestore's stats are. */
public final class StatCallback implements Callback {
    public final SplashActivity activity;

    public StatCallback(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException e) {
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) {
        try (Response r = response) {
            if (r.isSuccessful()) {
                new SplashActivityCallbacks(this.activity, 7).accept(Integer.parseInt(r.body().string().trim()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
