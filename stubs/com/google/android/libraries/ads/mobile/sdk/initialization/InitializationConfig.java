// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// the configuration for the application id (the stand-in needs none of it).
package com.google.android.libraries.ads.mobile.sdk.initialization;

public final class InitializationConfig {
    public static final class Builder {
        public Builder(String applicationId) {
        }

        public InitializationConfig build() {
            return new InitializationConfig();
        }
    }
}
