package com.valtavo.lib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;

/** Asks for a star rating; four stars or more count as a good rating. */
public class RateUsDialog extends DialogFragment {
    private static final String ARG_COUNTER = "counter";
    private static final String ARG_PRO = "pro";
    private RateListener listener;

    public interface RateListener {
        void onRated(boolean isSuccess);
    }

    public static RateUsDialog newInstance(int counter, boolean isPro) {
        RateUsDialog dialog = new RateUsDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_COUNTER, counter);
        args.putBoolean(ARG_PRO, isPro);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(RateListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The counter of prompts shown so far is kept
        new SettingPreferences(requireContext(), new Gson()).preferences.edit()
                .putInt("key_counter", requireArguments().getInt(ARG_COUNTER)).apply();
        RatingBar ratingBar = new RatingBar(requireContext());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getBoolean(ARG_PRO) ? R.string.nav_rate_us_title_pro : R.string.nav_rate_us_title)
                .setView(ratingBar)
                .setPositiveButton(R.string.nav_rate_button, (dialog, which) -> {
                    if (listener != null && ratingBar.getRating() > 0) {
                        listener.onRated(ratingBar.getRating() >= 4);
                    }
                })
                .setNegativeButton(R.string.nav_later_button, null)
                .create();
    }
}
