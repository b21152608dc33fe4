package com.valtavo.lib.feature.naviagation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.valtavo.lib.dialog.RateUsResultDialog;

public final class RateResultListener implements RateUsResultDialog.ResultListener {
    public final NavigationActivity activity;

    public RateResultListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override // com.valtavo.lib.dialog.RateUsResultDialog.ResultListener
    public final void onResult(boolean isSuccess) {
        NavigationActivity activity = this.activity;
        if (!isSuccess) {
            // A poor rating goes to the support mail instead of the store
            activity.sendFeedbackEmail();
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
