package com.valtavo.lib.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.valtavo.lib.R;

/** Explains where an activation code comes from; "I have a code" goes back to entering it. */
public class CodeBuyGPDialog extends AlertDialog {
    private CodeBuyListener codeBuyListener;

    public interface CodeBuyListener {
        void openCodeActivation();
    }

    public CodeBuyGPDialog(Context context) {
        super(context);
        setTitle(R.string.nav_code_buy_title);
        setMessage(context.getString(R.string.nav_code_buy_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.nav_code_buy_have_code), (dialog, which) -> codeBuyListener.openCodeActivation());
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());
    }

    public void setCodeBuyListener(CodeBuyListener listener) {
        this.codeBuyListener = listener;
    }
}
