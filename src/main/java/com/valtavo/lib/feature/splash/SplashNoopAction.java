package com.valtavo.lib.feature.splash;

import io.reactivex.functions.Action;

public final class SplashNoopAction implements Action {
    public final SplashActivity activity;

    public SplashNoopAction(SplashActivity splashActivity, boolean z) {
        this.activity = splashActivity;
    }

    @Override // io.reactivex.functions.Action
    public final void run() {
        this.activity.getClass();
        int i = SplashActivity.DEFAULT_STATE;
    }
}
