package com.valtavo.lib.feature.splash;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Answer of the API's stat/{app} call: the servers count (a number), kept as key_servers_count. */
public final class StatCallback implements Callback {
    public final SplashActivity activity;

    public StatCallback(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException e) {
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) throws IOException {
        try (Response r = response) {
            int count = r.isSuccessful() ? Integer.parseInt(r.body().string().trim()) : 0;
            if (count > 0) {
                this.activity.settingPreferences.preferences.edit().putInt("key_servers_count", count).apply();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
