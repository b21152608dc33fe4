// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk), which no registry serves:
// a request for an ad unit (the stand-in's ads are the same for every unit).
package com.google.android.libraries.ads.mobile.sdk.common;

public final class AdRequest {
    public static final class Builder {
        public Builder(String adUnitId) {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
