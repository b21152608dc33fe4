package com.valtavo.lib.util;

import android.content.Context;

import com.valtavo.lib.troubleshooting.EmergencyMode;

/** The preferences file of the emergency mode. */
public final class SharedPrefs {
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(EmergencyMode.PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
