// Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config): the stand-in has no fetch
// throttle, so the minimum fetch interval the app sets is not kept.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
