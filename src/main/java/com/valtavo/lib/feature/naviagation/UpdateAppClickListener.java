/*
 * Handles clicks on the update dialog's buttons: mode 0 closes the dialog, and any other mode
 * opens the app's store page for its own package name, using the web store address when no
 * installed app can open the market link.
 */
package com.valtavo.lib.feature.naviagation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valtavo.lib.App;

public final class UpdateAppClickListener implements View.OnClickListener {
    /**
     * Chosen by the caller for each button: 0 dismisses, and any other value, such as 1, opens the
     * store page.
     */
    public final int mode;
    public final UpdateAppDialog dialog;

    public UpdateAppClickListener(UpdateAppDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Dismiss the dialog when clicked
                UpdateAppDialog updateAppDialog = this.dialog;
                updateAppDialog.dismiss();
                return;
            default:
                // Open the Play Store (or browser if Play Store is not available) to update the app
                UpdateAppDialog updateAppDialog2 = this.dialog;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + updateAppDialog2.getContext().getPackageName()));
                // NO_HISTORY keeps the store screen off the back stack, and MULTIPLE_TASK with
                // NEW_DOCUMENT opens it in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    // Throws ActivityNotFoundException when nothing handles the market scheme,
                    // which sends control to the web address below.
                    updateAppDialog2.getContext().startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // If Play Store is not available, open it in the browser
                    updateAppDialog2.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + updateAppDialog2.getContext().getPackageName())));
                    return;
                }
        }
    }
}
