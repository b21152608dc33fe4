/*
 * When the dialog it is attached to is dismissed, for whatever reason, the SETTING preparation
 * step is reported as finished without an error.
 */
package com.valtavo.lib.feature.splash;

import android.content.DialogInterface;

public final class SplashDismissListener implements DialogInterface.OnDismissListener {
    public final SplashActivity activity;

    public SplashDismissListener(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        SplashActivity splashActivity = this.activity;
        splashActivity.recordStepResult(SplashActivity.PreparingSteps.SETTING, null);
    }
}
