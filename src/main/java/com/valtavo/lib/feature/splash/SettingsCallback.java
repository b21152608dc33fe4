package com.valtavo.lib.feature.splash;

import com.valtavo.lib.data.pojo.AdSettings;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Answer of the API's settings call: the settings are applied, anything else retries through retryConnection. */
public final class SettingsCallback implements Callback<AdSettings> {
    public final SplashActivity activity;

    public SettingsCallback(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // retrofit2.Callback
    public void onResponse(Call<AdSettings> call, Response<AdSettings> response) {
        if (!response.isSuccessful()) {
            this.activity.retryConnection(new SplashRetryRunnable(this, 0));
        } else if (response.body() == null) {
            this.activity.retryConnection(new SplashRetryRunnable(this, 1));
        } else {
            this.activity.applySettings(response.body(), false);
        }
    }

    @Override // retrofit2.Callback
    public void onFailure(Call<AdSettings> call, Throwable th) {
        if (!call.isCanceled()) {
            this.activity.retryConnection(new SplashRetryRunnable(this, th instanceof IOException ? 2 : 3));
        }
    }
}
