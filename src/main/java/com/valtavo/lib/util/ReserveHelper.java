package com.valtavo.lib.util;

import android.app.Activity;

/** The activity that TaskDispatcher task 28 restarts from the splash screen. */
public final class ReserveHelper {
    public Activity activity;
}
