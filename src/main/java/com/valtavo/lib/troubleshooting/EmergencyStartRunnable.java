package com.valtavo.lib.troubleshooting;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** Second half of starting the emergency mode. */
public final class EmergencyStartRunnable implements Runnable {
    public final int mode;
    public final EmergencyMode emergencyMode;
    public final Context context;
    public final FragmentActivity activity;
    public final FragmentManager fragmentManager;
    public final ActivityResultLauncher<Void> launcher;

    public EmergencyStartRunnable(EmergencyMode emergencyMode, Context context, FragmentActivity activity, FragmentManager fragmentManager, ActivityResultLauncher<Void> launcher, int mode) {
        this.mode = mode;
        this.emergencyMode = emergencyMode;
        this.context = context;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.launcher = launcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Connect with the emergency config; without a usable one the user is asked to enter it
        EmergencyMode em = this.emergencyMode;
        String config = em.getConfigProvider().invoke();
        if (config != null && !config.isEmpty() && em.connect(config, this.launcher)) {
            return;
        }
        this.context.getSharedPreferences(EmergencyMode.PREFS, Context.MODE_PRIVATE).edit().putBoolean(EmergencyMode.KEY_AWAITING_MANUAL, true).apply();
        em.updateState(EmergencyMode.State.MANUAL_ENTERING);
        em.showManualConfigDialog(this.activity, this.fragmentManager, this.launcher, em.getListener(), config);
    }
}
