// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// the user id and custom data sent with the reward for server-side verification (no server verifies here).
package com.google.android.libraries.ads.mobile.sdk.rewarded;

public final class ServerSideVerificationOptions {
    public ServerSideVerificationOptions(String userId, String customData) {
    }
}
