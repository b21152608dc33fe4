package com.valtavo.lib.util;

import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;

/** Logs the events of an ad before passing them on. */
public final class AdsLogger implements RewardedAdEventCallback {
    public final String adUnitName;
    public final RewardedAdEventCallback callback;

    AdsLogger(String adUnitName, RewardedAdEventCallback callback) {
        this.adUnitName = adUnitName;
        this.callback = callback;
    }

    public static RewardedAdEventCallback wrapAdEventCallback(String adUnitName, RewardedAdEventCallback callback) {
        return new AdsLogger(adUnitName, callback);
    }

    public static void log(String placement, String adUnitName, String event) {
        Log.d("AdsLogger", placement + " " + adUnitName + ": " + event);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        log("REWARDED", adUnitName, "showed");
        callback.onAdShowedFullScreenContent();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        log("REWARDED", adUnitName, "dismissed");
        callback.onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
        log("REWARDED", adUnitName, "failed to show");
        callback.onAdFailedToShowFullScreenContent(error);
    }
}
