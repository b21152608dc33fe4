/*
 * Click handler that sets the splash activity's errorShown flag to true, then asks it to show
 * manual activation.
 */
package com.valtavo.lib.feature.splash;

import android.view.View;

public final class SplashClickListener implements View.OnClickListener {
    public final SplashActivity activity;

    public SplashClickListener(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SplashActivity splashActivity = this.activity;
        // The flag is set first, so showManualActivation already sees errorShown as true when it
        // runs.
        splashActivity.errorShown = true;
        splashActivity.showManualActivation();
    }
}
