package com.valtavo.lib.feature.splash;

import com.valtavo.lib.dialog.UnableToConnectServiceDialog;

/** The choices of the "unable to connect" dialog (its buttons close it). */
public final class SplashRetryDialogListener implements UnableToConnectServiceDialog.Listener {
    public final SplashActivity activity;

    public SplashRetryDialogListener(SplashActivity splashActivity, UnableToConnectServiceDialog unableToConnectServiceDialog) {
        this.activity = splashActivity;
    }

    @Override // com.valtavo.lib.dialog.UnableToConnectServiceDialog.Listener
    public void onRetry() {
        SplashActivity splashActivity = this.activity;
        splashActivity.setUnableToConnectShown(false);
        splashActivity.retryCount = 0;
        splashActivity.fetchSettings();
    }

    @Override // com.valtavo.lib.dialog.UnableToConnectServiceDialog.Listener
    public void onEmergencyMode() {
        this.activity.setUnableToConnectShown(false);
        this.activity.startEmergencyMode();
    }

    @Override // com.valtavo.lib.dialog.UnableToConnectServiceDialog.Listener
    public void onManualActivation() {
        this.activity.setUnableToConnectShown(false);
        new SplashClickListener(this.activity).onClick(null);
    }
}
