package com.valtavo.lib.util;

import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;

/** Logs the reward of a rewarded ad, then passes it on. */
public final class RewardLogListener implements OnUserEarnedRewardListener {
    public final String placement;
    public final String adUnitName;
    public final OnUserEarnedRewardListener listener;

    public RewardLogListener(String placement, String adUnitName, OnUserEarnedRewardListener listener) {
        this.placement = placement;
        this.adUnitName = adUnitName;
        this.listener = listener;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        AdsLogger.log(this.placement, this.adUnitName, "user earned reward");
        this.listener.onUserEarnedReward(rewardItem);
    }
}
