package com.valtavo.lib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valtavo.lib.R;

/** Manual activation while the service cannot be reached: the key typed in goes to the listener. */
public class ManualActivationDialog extends DialogFragment {
    public boolean isPro;
    private boolean activated;
    private ManualListener manualListener;
    private CloseListener closeListener;
    private String extraData = "";
    private String diagnosticCounts = "";

    public interface ManualListener {
        void keyActivated(String key);
    }

    public interface CloseListener {
        void onClose();
    }

    public void setCodeActivatedListener(ManualListener listener) {
        this.manualListener = listener;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    /** A line for support (retries and list sizes). */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setManualConfigDiagnosticCounts(int checked, int failed, int skipped) {
        this.diagnosticCounts = " chk:" + checked + "/f:" + failed + "/s:" + skipped;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_manual_activation, null);
        EditText keyInput = view.findViewById(R.id.keyInput);
        ((TextView) view.findViewById(R.id.infoText)).setText(extraData + diagnosticCounts);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.manual_activation_title)
                .setMessage(isPro ? R.string.manual_activation_message_pro : R.string.manual_activation_message)
                .setView(view)
                .setPositiveButton(R.string.manual_activation_activate, (d, w) -> {
                    String key = keyInput.getText().toString().trim();
                    if (!key.isEmpty()) {
                        activated = true;
                        manualListener.keyActivated(key);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!activated && closeListener != null) {
            closeListener.onClose();
        }
    }
}
