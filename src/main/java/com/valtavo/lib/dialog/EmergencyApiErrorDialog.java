package com.valtavo.lib.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.valtavo.lib.R;

/** The emergency tunnel is up but the API still fails: retry, or drop the emergency connection. */
public class EmergencyApiErrorDialog extends DialogFragment {
    private Listener listener;

    public interface Listener {
        void onRetry();

        void onDisconnect();
    }

    /** @throws IllegalStateException when the screen's state is already saved */
    public static void showEmergencyError(FragmentManager fm, Listener listener) {
        EmergencyApiErrorDialog dialog = new EmergencyApiErrorDialog();
        dialog.listener = listener;
        dialog.show(fm, "EmergencyApiErrorDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.emergency_error_title)
                .setMessage(R.string.emergency_error_message)
                .setPositiveButton(R.string.unable_to_connect_retry, (d, w) -> { if (listener != null) listener.onRetry(); })
                .setNegativeButton(R.string.disconnect, (d, w) -> { if (listener != null) listener.onDisconnect(); })
                .create();
    }
}
