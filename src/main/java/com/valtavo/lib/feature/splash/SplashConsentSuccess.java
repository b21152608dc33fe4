package com.valtavo.lib.feature.splash;

import com.valtavo.lib.injection.NetworkModule;

import io.reactivex.functions.Action;

public final class SplashConsentSuccess implements Action {
    public final SplashActivity activity;
    public final boolean needsConsent;

    public SplashConsentSuccess(SplashActivity splashActivity, boolean z) {
        this.activity = splashActivity;
        this.needsConsent = z;
    }

    @Override // io.reactivex.functions.Action (the security token is there)
    public final void run() {
        SplashActivity splashActivity = this.activity;
        NetworkModule.configure(splashActivity);
        if (this.needsConsent) {
            splashActivity.recordStepResult(SplashActivity.PreparingSteps.SETTING, null);
        }
        splashActivity.recordStepResult(SplashActivity.PreparingSteps.IMAGE, null);
    }
}
