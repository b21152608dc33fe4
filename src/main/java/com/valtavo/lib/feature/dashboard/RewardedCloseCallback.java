package com.valtavo.lib.feature.dashboard;

import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;

/** Events of the dashboard's rewarded ad; the ads SDK calls them off the main thread. */
public final class RewardedCloseCallback implements RewardedAdEventCallback {
    public final DashboardFragment fragment;

    public RewardedCloseCallback(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        new Handler(Looper.getMainLooper()).post(new AdCloseRunnable(this, 1));
    }
}
