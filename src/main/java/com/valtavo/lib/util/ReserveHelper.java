package com.valtavo.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valtavo.lib.feature.splash.SplashActivity;

import app.task.TaskDispatcher;

/** Restarts the app from the splash screen. */
public final class ReserveHelper {
    public final Activity activity;

    public ReserveHelper(Activity activity) {
        this.activity = activity;
    }

    public void restartApp() {
        Intent launchIntent = new Intent(activity, SplashActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new Handler(Looper.getMainLooper()).post(new TaskDispatcher(28, this, launchIntent));
    }
}
