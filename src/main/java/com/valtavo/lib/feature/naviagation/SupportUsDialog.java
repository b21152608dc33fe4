package com.valtavo.lib.feature.naviagation;

import androidx.appcompat.app.AlertDialog;

import com.valtavo.lib.R;

/** Asks the user to support the app with a rating on the store. */
public final class SupportUsDialog extends AlertDialog {

    public SupportUsDialog(NavigationActivity activity) {
        super(activity);
        setTitle(R.string.nav_support_us_title);
        setMessage(activity.getString(R.string.nav_support_us_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.nav_rate_button), (dialog, which) -> new RateResultListener(activity).onResult(true));
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.nav_later_button), new DialogDismissClickListener());
    }
}
