/*
 * Runs the work that follows a full-screen ad closing. The kind chooses the path: 0 is the
 * interstitial path and any other value is the rewarded path. Both paths clear the cached ad on
 * App and start loading a fresh one. The interstitial path then tells the dashboard presenter, but
 * only while the fragment is still added and connected.
 */
package com.valtavo.lib.feature.dashboard;

import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback;
import com.valtavo.lib.App;

public final class AdCloseRunnable implements Runnable {
    public final int kind;
    /**
     * Cast at run time to TimerInterstitialCallback for kind 0 and to RewardedCloseCallback
     * otherwise, so kind and callback type must match or run throws ClassCastException.
     */
    public final AdEventCallback callback;

    public AdCloseRunnable(AdEventCallback adEventCallback, int i) {
        this.kind = i;
        this.callback = adEventCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DashboardFragment dashboardFragment;
        switch (this.kind) {
            case 0:
                final TimerInterstitialCallback interstitialListener = (TimerInterstitialCallback) this.callback;
                App.interstitialAd = null;
                App.loadInterstitialAd(App.instance);
                DashboardFragment dashboardFragment2 = interstitialListener.fragment;
                // The presenter is told only when the fragment is added, its settings exist and
                // report a connection, and a presenter is set; otherwise the close just triggers
                // the reload.
                if (dashboardFragment2.isAdded() && dashboardFragment2.settingPreferences != null && dashboardFragment2.settingPreferences.isConnected()) {
                    DashboardPresenter dashboardPresenter = dashboardFragment2.presenter;
                    if (dashboardPresenter != null) {
                        dashboardPresenter.onInterstitialClosed();
                        return;
                    }
                    return;
                }
                return;
            default:
                RewardedCloseCallback rewardedListener = (RewardedCloseCallback) this.callback;
                App.rewardedAd = null;
                dashboardFragment = rewardedListener.fragment;
                // The rewarded reload is given the fragment's activity, while the interstitial
                // reload above is given App.instance.
                App.loadRewardedAd(dashboardFragment.activity);
                return;
        }
    }
}
