package com.valtavo.lib.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.valtavo.lib.R;

/** Tells the user that the server picked is a PRO server. */
public class ProSelectedDialog extends AlertDialog {

    public ProSelectedDialog(Context context) {
        super(context);
        setTitle(R.string.nav_pro_selected_title);
    }
}
