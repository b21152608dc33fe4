package com.valtavo.lib.feature.dashboard;

import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;

/** Events of the interstitial shown for a timer refresh; the ads SDK calls them off the main thread. */
public final class TimerInterstitialCallback implements InterstitialAdEventCallback {
    public final DashboardFragment fragment;

    public TimerInterstitialCallback(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        new Handler(Looper.getMainLooper()).post(new AdCloseRunnable(this, 0));
    }

    @Override
    public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
        new Handler(Looper.getMainLooper()).post(new AdCloseRunnable(this, 0));
    }
}
