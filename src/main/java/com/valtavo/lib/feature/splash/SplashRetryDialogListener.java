package com.valtavo.lib.feature.splash;

import com.valtavo.lib.dialog.UnableToConnectServiceDialog;

public final class SplashRetryDialogListener implements UnableToConnectServiceDialog.Listener {
    public final SplashActivity activity;
    public final UnableToConnectServiceDialog dialog;

    public SplashRetryDialogListener(SplashActivity splashActivity, UnableToConnectServiceDialog unableToConnectServiceDialog) {
        this.activity = splashActivity;
        this.dialog = unableToConnectServiceDialog;
    }

    @Override // com.valtavo.lib.dialog.UnableToConnectServiceDialog.Listener
    public void onRetry() {
        SplashActivity splashActivity = this.activity;
        this.dialog.dismissAllowingStateLoss();
        splashActivity.setUnableToConnectShown(false);
        splashActivity.retryCount = 0;
        splashActivity.fetchSettings();
    }

    @Override // com.valtavo.lib.dialog.UnableToConnectServiceDialog.Listener
    public void onEmergencyMode() {
        this.dialog.dismissAllowingStateLoss();
        this.activity.setUnableToConnectShown(false);
        this.activity.startEmergencyMode();
    }

    @Override // com.valtavo.lib.dialog.UnableToConnectServiceDialog.Listener
    public void onManualActivation() {
        this.dialog.dismissAllowingStateLoss();
        this.activity.setUnableToConnectShown(false);
        new SplashClickListener(this.activity).onClick(null);
    }
}
