package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.dialog.CloseAppDialog;

public final class CloseAppListener implements CloseAppDialog.CloseListener {
    public final NavigationActivity activity;

    public CloseAppListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override // com.valtavo.lib.dialog.CloseAppDialog.CloseListener
    public final void onExit() {
        this.activity.finishAffinity();
    }
}
