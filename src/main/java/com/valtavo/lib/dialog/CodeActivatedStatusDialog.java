package com.valtavo.lib.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.CodeActivationResponse;

/** Confirms an activated code and how long it is valid. */
public class CodeActivatedStatusDialog extends AlertDialog {

    public CodeActivatedStatusDialog(Context context) {
        super(context);
        setTitle(R.string.nav_code_activated_title);
        setMessage(""); // setData fills it in
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
    }

    public void setData(CodeActivationResponse data) {
        long days = Math.max(1L, (data.getActiveSeconds() + 86399L) / 86400L);
        setMessage(getContext().getString(R.string.nav_code_activated_message, days));
    }
}
