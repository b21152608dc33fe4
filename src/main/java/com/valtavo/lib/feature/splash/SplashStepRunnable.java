/*
 * SplashActivity schedules the small splash steps this runnable carries out, with the mode
 * choosing which one runs. Some modes report the ADS step, open navigation, show the
 * unable-to-connect dialog or bump the retry counter. Others check whether emergency mode should
 * start, try the app-open ad, or fail over when Firestore has not answered.
 */
package com.valtavo.lib.feature.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.valtavo.lib.App;
import com.valtavo.lib.troubleshooting.EmergencyMode;

public final class SplashStepRunnable implements Runnable {
    public final int mode;
    public final SplashActivity activity;

    public SplashStepRunnable(SplashActivity splashActivity, int i) {
        this.mode = i;
        this.activity = splashActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        SplashActivity splashActivity = this.activity;
        switch (i) {
            case 0:
                splashActivity.recordStepResult(SplashActivity.PreparingSteps.ADS, null);
                return;
            case 1:
                // Emergency mode starts only when EmergencyMode.PREFS has the awaiting-manual flag
                // set and the connection manager reports no connection.
                SharedPreferences sharedPreferences = splashActivity.getSharedPreferences(EmergencyMode.PREFS, Context.MODE_PRIVATE);
                if (sharedPreferences.getBoolean(EmergencyMode.KEY_AWAITING_MANUAL, false) && !splashActivity.emergencyMode.connectionManager.isConnected()) {
                    splashActivity.startEmergencyMode();
                    return;
                }
                return;
            case 2:
                splashActivity.openNavigationScreen();
                return;
            case 3:
                splashActivity.showUnableToConnectDialog(123);
                return;
            case 4:
                // This only increments the counter; other code decides what to do with the value.
                splashActivity.retryCount++;
                return;
            case 5:
                // The ad attempt is deferred by 500 ms on the main looper by posting a new
                // instance in mode 6.
                new Handler(Looper.getMainLooper()).postDelayed(new SplashStepRunnable(splashActivity, 6), 500L);
                return;
            case 6:
                // The app-open ad is shown only to users whose subscription status is 0 and whose
                // ad settings have strtAd equal to 1. Any exception from showAd is printed and the
                // ad is not retried.
                if (splashActivity.repository.getSubscriptionStatus() == 0 && splashActivity.settingPreferences.getAdSettings().getStrtAd() == 1) {
                    try {
                        ((App) splashActivity.getApplication()).appOpenManager.showAd();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    splashActivity.repository.getSubscriptionStatus();
                    return;
                }
            default:
                // This fallback fires only while the activity is still running, settings are
                // unhandled and Firestore mode is on. A timer that runs after settings arrived
                // therefore does nothing.
                if (!splashActivity.isFinishing() && !splashActivity.settingsHandled && App.firestoreMode) {
                    splashActivity.onFirestoreFailed();
                    return;
                }
                return;
        }
    }
}
