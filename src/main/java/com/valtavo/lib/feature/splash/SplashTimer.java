package com.valtavo.lib.feature.splash;

import android.os.CountDownTimer;

/** Runs while the splash is in front: after a minute without settings the user gets the "unable to connect" choices. */
public final class SplashTimer extends CountDownTimer {
    public final SplashActivity activity;

    public SplashTimer(SplashActivity splashActivity) {
        super(60000L, 1000L);
        this.activity = splashActivity;
    }

    @Override // android.os.CountDownTimer
    public void onTick(long millisUntilFinished) {
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        this.activity.showUnableToConnectDialog(408);
    }
}
