package com.valtavo.lib.util;

import android.content.Context;

/** The "flexVPNPreferences" file of the emergency mode. */
public final class SharedPrefs {
    public static String getString(Context context, String key) {
        return context.getSharedPreferences("flexVPNPreferences", Context.MODE_PRIVATE).getString(key, "");
    }
}
