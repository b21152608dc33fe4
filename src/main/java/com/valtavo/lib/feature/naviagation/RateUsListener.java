package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.dialog.RateUsDialog;

public final class RateUsListener implements RateUsDialog.RateListener {
    public final NavigationActivity activity;

    public RateUsListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override // com.valtavo.lib.dialog.RateUsDialog.RateListener
    public final void onRated(boolean isSuccess) {
        // Rated once: the dashboard stops offering the rating screen
        this.activity.settingPreferences.preferences.edit().putBoolean("key_show_rate_us_screen", false).apply();
        NavigationActivity.showRateResultDialog(this.activity, isSuccess);
    }
}
