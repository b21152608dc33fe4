// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// called when the user earned the reward of a rewarded ad.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
