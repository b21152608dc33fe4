package com.valtavo.lib.feature.naviagation;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.libraries.ads.mobile.sdk.rewarded.ServerSideVerificationOptions;
import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.util.AdsLogger;
import com.valtavo.lib.util.RandomStringGenerator;
import com.valtavo.lib.util.RewardLogListener;

import java.security.SecureRandom;

/**
 * If App.rewardedAd is null, the click only dismisses the dialog.
 */
public final class RewardedAdClickListener implements DialogInterface.OnClickListener {
    public final RewardAdDialog parent;
    public final Server server;

    // Constructor to initialize the parent dialog and server
    public RewardedAdClickListener(RewardAdDialog parent, Server server) {
        this.parent = parent;
        this.server = server;
    }

    // This is triggered when a click event occurs on the dialog's button
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Access the parent activity of the dialog
        RewardAdDialog rewardAdDialog = this.parent;
        NavigationActivity navigationActivity = rewardAdDialog.activity;

        // Check if a rewarded ad backup is available
        if (App.rewardedAd != null) {
            // When the pro-for-pro setting is on, use a fresh verification token
            if (navigationActivity.settingPreferences.getAdSettings().getProForPro() == 1) {
                // Generate a random string for the ad verification options
                SecureRandom secureRandom = RandomStringGenerator.secureRandom;
                // The capacity matches the 15 characters appended below.
                StringBuilder sb = new StringBuilder(15);
                for (int i2 = 0; i2 < 15; i2++) {
                    // The alphabet holds 62 characters, so nextInt(62) can reach each one.
                    sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(RandomStringGenerator.secureRandom.nextInt(62)));
                }
                // Set the generated string for server-side verification options
                App.buildHash = sb.toString();
                // The token is kept in the static App.buildHash so it outlives this listener, and
                // the ad gets the same value.
                App.rewardedAd.setServerSideVerificationOptions(new ServerSideVerificationOptions(App.buildHash, ""));
            }

            // Set the ad event callback for the rewarded ad
            App.rewardedAd.setAdEventCallback(AdsLogger.wrapAdEventCallback(navigationActivity.getString(R.string.rewarded_1), new RewardAdCallback(rewardAdDialog, this.server)));

            // Increment today's reward count and store the reward time in shared preferences
            SettingPreferences settingPreferences = navigationActivity.settingPreferences;
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences sharedPreferences = settingPreferences.sharedPreferences;
            // A missing key reads as 0, so the first click stores 1. The count grows before the ad
            // shows, so it also counts ads that then fail.
            long j = sharedPreferences.getLong("key_revard_this_day", 0L) + 1;
            sharedPreferences.edit().putLong("key_revard_this_day", j).apply();
            // This is a separate edit from the count. Each apply() writes asynchronously.
            sharedPreferences.edit().putLong("key_reward_day_milis", currentTimeMillis).apply();

            navigationActivity.getString(R.string.rewarded_1);

            // Show the rewarded ad with a unique identifier and callback for user reward
            App.rewardedAd.show(navigationActivity, new RewardLogListener("REWARDED_2", navigationActivity.getString(R.string.rewarded_1), new RewardEarnedListener(rewardAdDialog)));
        }

        // Dismiss the dialog in any case
        rewardAdDialog.dismiss();
    }
}
