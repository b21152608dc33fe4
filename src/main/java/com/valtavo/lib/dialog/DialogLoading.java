package com.valtavo.lib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A blocking "please wait" dialog with a message. */
public class DialogLoading extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    public static DialogLoading newInstance(int messageRes) {
        DialogLoading dialog = new DialogLoading();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageRes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getInt(ARG_MESSAGE))
                .setView(new ProgressBar(requireContext()))
                .create();
    }
}
