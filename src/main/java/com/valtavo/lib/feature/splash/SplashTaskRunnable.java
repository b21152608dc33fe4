/*
 * In mode 0, argument must be an Intent; the activity launches it, finishes and ends the process.
 * In every other mode, argument must be a Runnable. It runs only while settings are still
 * unhandled and Firestore mode is off, so a delayed retry is dropped once either happens.
 */
package com.valtavo.lib.feature.splash;

import android.content.Intent;

import com.valtavo.lib.App;

public final class SplashTaskRunnable implements Runnable {
    public final int mode;
    public final SplashActivity activity;
    public final Object argument;

    public SplashTaskRunnable(SplashActivity splashActivity, Object obj, int i) {
        this.mode = i;
        this.activity = splashActivity;
        this.argument = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        Object obj = this.argument;
        SplashActivity splashActivity = this.activity;
        switch (i) {
            case 0:
                splashActivity.startActivity((Intent) obj);
                splashActivity.finish();
                // The whole process ends right after the Intent is handed to the system, so static
                // App fields are not kept in memory.
                System.exit(0);
                return;
            default:
                // The checks happen when run executes, not when the runnable was created, so state
                // that changed during a delay is respected.
                if (!splashActivity.settingsHandled && !App.firestoreMode) {
                    ((Runnable) obj).run();
                    return;
                }
                return;
        }
    }
}
