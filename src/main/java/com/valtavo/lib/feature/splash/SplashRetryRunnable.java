package com.valtavo.lib.feature.splash;

public final class SplashRetryRunnable implements Runnable {
    public final int mode;
    public final SettingsCallback owner;

    public SplashRetryRunnable(SettingsCallback splashActivity$3, int i) {
        this.mode = i;
        this.owner = splashActivity$3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        SettingsCallback splashActivity$3 = this.owner;
        switch (i) {
            case 0:
                int i1 = SplashActivity.DEFAULT_STATE;
                splashActivity$3.activity.fetchSettings();
                return;
            case 1:
                int i2 = SplashActivity.DEFAULT_STATE;
                splashActivity$3.activity.fetchSettings();
                return;
            case 2:
                int i3 = SplashActivity.DEFAULT_STATE;
                splashActivity$3.activity.fetchSettings();
                return;
            default:
                int i4 = SplashActivity.DEFAULT_STATE;
                splashActivity$3.activity.fetchSettings();
                return;
        }
    }
}
