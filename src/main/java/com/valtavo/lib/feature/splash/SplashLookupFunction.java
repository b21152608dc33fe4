/*
 * What invoke does depends on mode. Mode 0 shows the unable-to-connect dialog with code 4405 and
 * returns null. Any other mode returns the stored emergency config, or null when none is stored.
 */
package com.valtavo.lib.feature.splash;

import kotlin.jvm.functions.Function0;

public final class SplashLookupFunction implements Function0 {
    public final int mode;
    public final SplashActivity activity;

    public SplashLookupFunction(SplashActivity splashActivity, int i) {
        this.mode = i;
        this.activity = splashActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        SplashActivity splashActivity = this.activity;
        switch (i) {
            case 0:
                splashActivity.showUnableToConnectDialog(4405);
                return null;
            default:
                // An empty stored config starts a remote-config fetch. The fetch is not awaited,
                // so this call still returns null, and only a later call can see a saved value.
                String config = splashActivity.repository.getEmergencyConfig();
                if (config.isEmpty()) {
                    splashActivity.remoteConfigHelper.fetchRemoteConfig(splashActivity);
                }
                if (!config.isEmpty()) {
                    return config;
                }
                return null;
        }
    }
}
