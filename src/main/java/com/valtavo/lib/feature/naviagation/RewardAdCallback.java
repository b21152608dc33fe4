package com.valtavo.lib.feature.naviagation;

import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;
import com.valtavo.lib.App;
import com.valtavo.lib.data.pojo.Server;

/** Loading of the rewarded ad for a RewardAdDialog, and the events of showing it. */
public final class RewardAdCallback implements App.OnRewardedAdLoadedCallback, RewardedAdEventCallback {
    public final RewardAdDialog dialog;
    public final Server server;

    public RewardAdCallback(RewardAdDialog dialog) {
        this(dialog, null);
    }

    public RewardAdCallback(RewardAdDialog dialog, Server server) {
        this.dialog = dialog;
        this.server = server;
    }

    @Override // com.valtavo.lib.App.OnRewardedAdLoadedCallback
    public void onRewardedAdLoaded() {
        this.dialog.setAdReady(true);
    }

    @Override // com.valtavo.lib.App.OnRewardedAdLoadedCallback
    public void onRewardedAdFailedToLoad() {
        this.dialog.setAdReady(false);
    }

    // A rewarded ad is shown once: when it closes, the reward (if earned) unlocks the server
    @Override // com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentEventCallback
    public void onAdDismissedFullScreenContent() {
        App.rewardedAd = null;
        new Handler(Looper.getMainLooper()).post(new NavigationTask(0, this, this.server));
    }

    @Override // com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentEventCallback
    public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
        App.rewardedAd = null;
    }
}
