package com.valtavo.lib.feature.splash;

import com.valtavo.lib.dialog.EmergencyApiErrorDialog;

public final class SplashEmergencyErrorListener implements EmergencyApiErrorDialog.Listener {
    public final SplashActivity activity;

    public SplashEmergencyErrorListener(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // com.valtavo.lib.dialog.EmergencyApiErrorDialog.Listener
    public void onRetry() {
        this.activity.retryCount = 0;
        this.activity.fetchSettings();
    }

    @Override // com.valtavo.lib.dialog.EmergencyApiErrorDialog.Listener
    public void onDisconnect() {
        this.activity.emergencyMode.stop();
        this.activity.showUnableToConnectDialog(123);
    }
}
