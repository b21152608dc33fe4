package com.valtavo.lib.feature.naviagation;

import android.content.DialogInterface;

/**
 * Stateless listener that closes whichever dialog reports the click.
 */
public final class DialogDismissClickListener implements DialogInterface.OnClickListener {

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Dismisses the dialog when the listener is triggered
        dialogInterface.dismiss();
    }
}
