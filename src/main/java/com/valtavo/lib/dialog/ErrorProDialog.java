package com.valtavo.lib.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;

/**
 * The Pro status could not be confirmed. Type 3 (start-up, Google Play billing failed): "continue free";
 * any other type (the server refused the Pro check): "check again". Both offer "contact support".
 */
public class ErrorProDialog extends AlertDialog {
    public static final int TYPE_BILLING = 3;
    private FreeVersionListener freeVersionListener;
    private ContactSupportListener contactSupportListener;
    private CheckAgainListener checkAgainListener;

    public interface FreeVersionListener {
        void onFree();
    }

    public interface ContactSupportListener {
        void onContactSupport(Context context);
    }

    public interface CheckAgainListener {
        void onCheckAgain();
    }

    public ErrorProDialog(Context context, SettingPreferences settingPreferences, int type) {
        super(context);
        setTitle(R.string.error_pro_title);
        String message = context.getString(type == TYPE_BILLING ? R.string.error_pro_billing_message : R.string.error_pro_check_message);
        String proId = settingPreferences.sharedPreferences.getString("key_pro_id", "");
        setMessage(proId.isEmpty() ? message : message + "\n" + context.getString(R.string.error_pro_id, proId));
        setCancelable(false);
        if (type == TYPE_BILLING) {
            setButton(BUTTON_POSITIVE, context.getString(R.string.error_pro_continue_free), (d, w) -> freeVersionListener.onFree());
        } else {
            setButton(BUTTON_POSITIVE, context.getString(R.string.error_pro_check_again), (d, w) -> checkAgainListener.onCheckAgain());
        }
        setButton(BUTTON_NEUTRAL, context.getString(R.string.error_pro_contact_support), (d, w) -> { });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contacting support keeps the dialog open: the choice above is still to be made
        getButton(BUTTON_NEUTRAL).setOnClickListener(v -> { if (contactSupportListener != null) contactSupportListener.onContactSupport(getContext()); });
    }

    public void setFreeVersionListener(FreeVersionListener listener) {
        this.freeVersionListener = listener;
    }

    public void setContactSupportListener(ContactSupportListener listener) {
        this.contactSupportListener = listener;
    }

    public void setCheckAgainListener(CheckAgainListener listener) {
        this.checkAgainListener = listener;
    }
}
