// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// the error of a failed load (the stand-in never fails a load).
package com.google.android.libraries.ads.mobile.sdk.common;

public final class LoadAdError {
}
