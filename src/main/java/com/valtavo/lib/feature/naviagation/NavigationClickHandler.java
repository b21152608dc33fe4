package com.valtavo.lib.feature.naviagation;

import android.view.View;

public final class NavigationClickHandler implements View.OnClickListener {
    public final int mode;
    public final NavigationActivity activity;

    // Constructor to set the mode and activity
    public NavigationClickHandler(NavigationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Pop the fragment back stack
                int i = NavigationActivity.defaultValue;
                this.activity.getSupportFragmentManager().popBackStack();
                return;
            case 1:
                // Closes the drawer and moves focus to the selected tab
                this.activity.drawerLayout.close();
                View view2 = this.activity.selectedTab;
                if (view2 != null) {
                    view2.requestFocus();
                    return;
                }
                return;
            case 2:
                // Opens the drawer (the hamburger that replaces the back arrow)
                this.activity.drawerLayout.open();
                return;
            case 3:
                // Calls the presenter for code activation
                this.activity.presenter.onCodeActivationClick();
                return;
            case 4:
                // Calls the presenter method
                this.activity.presenter.onActionButtonClick();
                return;
            case 5:
                // Calls the activity's action
                int i2 = NavigationActivity.defaultValue;
                this.activity.handleRemoveAdClick();
                return;
            case 6:
                // Passes the click to the activity's onClick handler
                this.activity.onClick(view);
                return;
            default:
                // Default case calls the presenter for code activation
                this.activity.presenter.onCodeActivationClick();
                return;
        }
    }
}
