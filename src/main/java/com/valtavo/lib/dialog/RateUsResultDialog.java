package com.valtavo.lib.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valtavo.lib.R;

/** After a rating: a good one is asked onto the store, a poor one for feedback. */
public class RateUsResultDialog extends DialogFragment {
    private static final String ARG_SUCCESS = "success";
    private ResultListener listener;

    public interface ResultListener {
        void onResult(boolean isSuccess);
    }

    public static RateUsResultDialog newInstance(boolean isSuccess) {
        RateUsResultDialog dialog = new RateUsResultDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SUCCESS, isSuccess);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean isSuccess = requireArguments().getBoolean(ARG_SUCCESS);
        return new AlertDialog.Builder(requireContext())
                .setMessage(isSuccess ? R.string.nav_rate_result_good : R.string.nav_rate_result_poor)
                .setPositiveButton(isSuccess ? R.string.nav_rate_button : R.string.nav_contact, (dialog, which) -> {
                    if (listener != null) {
                        listener.onResult(isSuccess);
                    }
                })
                .setNegativeButton(R.string.nav_later_button, null)
                .create();
    }
}
