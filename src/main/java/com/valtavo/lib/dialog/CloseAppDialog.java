package com.valtavo.lib.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.valtavo.lib.R;

/** Asks before leaving the app. */
public class CloseAppDialog extends AlertDialog {
    public interface CloseListener {
        void onExit();
    }

    public CloseAppDialog(Context context, boolean isPro, boolean cancelable, NativeAd nativeAd, CloseListener listener) {
        super(context);
        setCancelable(cancelable);
        setTitle(R.string.nav_close_app_title);
        setMessage(context.getString(R.string.nav_close_app_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.nav_close_app_title), (dialog, which) -> listener.onExit());
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());
    }
}
