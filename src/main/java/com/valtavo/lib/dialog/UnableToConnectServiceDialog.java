package com.valtavo.lib.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valtavo.lib.R;

/** The service cannot be reached: retry, try the emergency mode, or enter an activation key. */
public class UnableToConnectServiceDialog extends DialogFragment {
    private Listener listener;

    public interface Listener {
        void onRetry();

        void onEmergencyMode();

        void onManualActivation();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.unable_to_connect_title)
                .setMessage(R.string.unable_to_connect_message)
                .setPositiveButton(R.string.unable_to_connect_retry, (d, w) -> { if (listener != null) listener.onRetry(); })
                .setNeutralButton(R.string.emergency_error_title, (d, w) -> { if (listener != null) listener.onEmergencyMode(); })
                .setNegativeButton(R.string.unable_to_connect_manual, (d, w) -> { if (listener != null) listener.onManualActivation(); })
                .create();
    }
}
