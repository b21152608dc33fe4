// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// an ad loads at once; showing it runs its event callbacks.
package com.google.android.libraries.ads.mobile.sdk.appopen;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;

public final class AppOpenAd {
    private AppOpenAdEventCallback adEventCallback;

    public static void load(AdRequest request, AdLoadCallback<AppOpenAd> callback) {
        callback.onAdLoaded(new AppOpenAd());
    }

    public void setAdEventCallback(AppOpenAdEventCallback callback) {
        this.adEventCallback = callback;
    }

    public void show(Activity activity) {
        AppOpenAdEventCallback callback = adEventCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
