// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// events of a RewardedAd.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentEventCallback;

public interface RewardedAdEventCallback extends FullScreenContentEventCallback {
}
