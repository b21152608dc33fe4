package com.valtavo.lib.feature.naviagation;

import android.content.Context;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.view.ProSelectedDialog;

/** A PRO server can be used once after watching a rewarded ad, at most five times a day. */
public final class RewardAdDialog extends ProSelectedDialog {
    public final NavigationActivity activity;
    public final boolean needsAd;

    public RewardAdDialog(Context context, NavigationActivity activity, String adUnitId, boolean canWatch, Server server) {
        super(context);
        this.activity = activity;
        this.needsAd = canWatch;
        setMessage(context.getString(canWatch ? R.string.nav_reward_watch_message : R.string.nav_reward_limit_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.nav_reward_watch), new RewardedAdClickListener(this, server));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogDismissClickListener());
    }

    @Override
    public void show() {
        super.show();
        setAdReady(false);
    }

    public void setAdReady(boolean ready) {
        getButton(BUTTON_POSITIVE).setEnabled(this.needsAd && ready);
    }
}
