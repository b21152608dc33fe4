package com.valtavo.lib.feature.dashboard;

import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.valtavo.lib.App;

/** Result of the dashboard's rewarded ad load; the ads SDK calls it off the main thread. */
public final class RewardedLoadCallback implements AdLoadCallback<RewardedAd> {
    public final DashboardFragment fragment;

    public RewardedLoadCallback(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        App.rewardedAd = ad;
        new Handler(Looper.getMainLooper()).post(new LoadingViewRunnable(this, 0));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        new Handler(Looper.getMainLooper()).post(new LoadingViewRunnable(this, 1));
    }
}
