package com.valtavo.lib.feature.naviagation;

import android.os.Handler;
import android.view.View;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int mode;
    public final NavigationActivity activity;

    // Constructor to set the mode and activity
    public FocusChangeHandler(NavigationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                // Sets 'isReady' flag to true if the view gains focus
                if (hasFocus) {
                    this.activity.isReady = true;
                } else {
                    int i = NavigationActivity.defaultValue;
                }
                // Posts a delayed task on every focus change
                new Handler().postDelayed(new ActivityRunnable(this.activity, 4), 2000);
                return;
            case 1:
                // If the view gains focus, triggers a home tab click
                if (hasFocus) {
                    if (this.activity.isReady) {
                        this.activity.homeView.callOnClick();
                        this.activity.isReady = false;
                    }
                } else {
                    int i2 = NavigationActivity.defaultValue;
                }
                return;
            default:
                // Opens the drawer if the view gains focus
                if (hasFocus) {
                    this.activity.drawerLayout.open();
                } else {
                    int i3 = NavigationActivity.defaultValue;
                }
                return;
        }
    }
}
