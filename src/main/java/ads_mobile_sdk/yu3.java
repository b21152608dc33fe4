package ads_mobile_sdk;

import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;
import com.valtavo.lib.util.AdsLogger;

/** Logs the reward of a rewarded ad, then passes it on. */
public final class yu3 implements OnUserEarnedRewardListener {
    public final String placement;
    public final String adUnitName;
    public final OnUserEarnedRewardListener listener;

    public yu3(String placement, String adUnitName, OnUserEarnedRewardListener listener) {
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
