package com.valtavo.lib.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.valtavo.lib.R;

/** Manual activation on TV (a plain dialog, driven by the remote): the key typed in goes to the listener. */
public class ManualActivationDialogTV extends AlertDialog {
    public boolean isPro;
    private ManualListener manualListener;

    public interface ManualListener {
        void keyActivated(String key);
    }

    public ManualActivationDialogTV(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_manual_activation, null);
        EditText keyInput = view.findViewById(R.id.keyInput);
        setTitle(R.string.manual_activation_title);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(R.string.manual_activation_activate), (d, w) -> {
            String key = keyInput.getText().toString().trim();
            if (!key.isEmpty()) {
                manualListener.keyActivated(key);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> { });
    }

    public void setCodeActivatedListener(ManualListener listener) {
        this.manualListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setMessage(getContext().getString(isPro ? R.string.manual_activation_message_pro : R.string.manual_activation_message));
        super.onCreate(savedInstanceState);
    }
}
