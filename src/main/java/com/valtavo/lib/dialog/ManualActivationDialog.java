package com.valtavo.lib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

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

    /** The TV dialog, with the support line. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ManualActivationDialogTV dialog = new ManualActivationDialogTV(requireContext());
        dialog.isPro = isPro;
        dialog.setCodeActivatedListener(key -> {
            activated = true;
            manualListener.keyActivated(key);
        });
        dialog.create();
        ((TextView) dialog.findViewById(R.id.infoText)).setText(extraData + diagnosticCounts);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!activated && closeListener != null) {
            closeListener.onClose();
        }
    }
}
