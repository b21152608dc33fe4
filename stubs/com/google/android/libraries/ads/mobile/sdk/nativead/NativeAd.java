// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// a loaded native ad (the stand-in's ads carry nothing).
package com.google.android.libraries.ads.mobile.sdk.nativead;

public final class NativeAd {
}
