// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// events of a shown ad.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface AdEventCallback {
}
