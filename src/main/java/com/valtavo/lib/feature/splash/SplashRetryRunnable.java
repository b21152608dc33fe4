/*
 * On run, fetchSettings is called on the owner's activity. Every mode, including values above 2,
 * leads to the same call.
 */
package com.valtavo.lib.feature.splash;

public final class SplashRetryRunnable implements Runnable {
    public final int mode;
    public final SettingsCallback owner;

    public SplashRetryRunnable(SettingsCallback settingsCallback, int i) {
        this.mode = i;
        this.owner = settingsCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        SettingsCallback settingsCallback = this.owner;
        switch (i) {
            case 0:
                settingsCallback.activity.fetchSettings();
                return;
            case 1:
                settingsCallback.activity.fetchSettings();
                return;
            case 2:
                settingsCallback.activity.fetchSettings();
                return;
            default:
                settingsCallback.activity.fetchSettings();
                return;
        }
    }
}
