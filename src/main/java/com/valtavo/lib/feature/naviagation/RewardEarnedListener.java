package com.valtavo.lib.feature.naviagation;

import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;
import com.valtavo.lib.App;
import com.valtavo.lib.view.ProSelectedDialog;

public final class RewardEarnedListener implements OnUserEarnedRewardListener, App.OnRewardedAdLoadedCallback {
    public final ProSelectedDialog dialog;

    // Constructor to initialize the dialog for pro selection
    public RewardEarnedListener(ProSelectedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onUserEarnedReward(RewardItem unusedArgument) {
        // Update the activity's state to reflect that the user has earned the reward
        RewardAdDialog rewardAdDialog = (RewardAdDialog) this.dialog;
        rewardAdDialog.activity.isRestored = true;
    }
}
