package com.valtavo.lib.feature.naviagation;

import android.content.DialogInterface;

public final class NavigationDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final NavigationActivity activity;

    public NavigationDismissListener(NavigationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                // TV code activation closed: focus goes back to the drawer
                this.activity.codeActivationDialogTV = null;
                this.activity.requestDrawerFocus(true);
                return;
            case 1:
                this.activity.codeActivationDialog = null;
                return;
            default:
                // A code was activated: restart so that the subscription applies everywhere
                this.activity.scheduleRestart();
                return;
        }
    }
}
