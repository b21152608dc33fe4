// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// the status of a completed initialization (no adapters, so it carries nothing).
package com.google.android.libraries.ads.mobile.sdk.initialization;

public final class InitializationStatus {
}
