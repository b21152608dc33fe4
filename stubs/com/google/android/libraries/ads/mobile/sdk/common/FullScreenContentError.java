// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// the error of a full-screen ad that could not be shown (the stand-in always shows).
package com.google.android.libraries.ads.mobile.sdk.common;

public final class FullScreenContentError {
}
