package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.R;

public final class DrawerFocusRunnable implements Runnable {
    public final NavigationActivity activity;
    public final boolean focusable;

    // Constructor to initialize the activity and focusable boolean
    public DrawerFocusRunnable(NavigationActivity activity, boolean focusable) {
        this.activity = activity;
        this.focusable = focusable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Access the view with ID 'R.id.view_focus' and set its focusable state
        int i = NavigationActivity.defaultValue;
        this.activity.findViewById(R.id.view_focus).setFocusable(this.focusable);
    }
}
