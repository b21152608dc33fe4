package com.valtavo.lib.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valtavo.lib.R;

/** Shown while the API hosts are being checked; the user may stop the check. */
public class DiagnosticCheckingDialog extends DialogFragment {
    private Listener listener;

    public interface Listener {
        void onCancelCheck();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMessage(CharSequence message) {
        if (getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).setMessage(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.diagnostic_checking_title)
                .setMessage(R.string.diagnostic_checking_message)
                .setNegativeButton(android.R.string.cancel, (d, w) -> { if (listener != null) listener.onCancelCheck(); })
                .create();
    }
}
