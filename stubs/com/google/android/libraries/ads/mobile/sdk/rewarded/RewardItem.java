// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// the reward of a rewarded ad (the stand-in's ads carry nothing).
package com.google.android.libraries.ads.mobile.sdk.rewarded;

public final class RewardItem {
}
