/*
 * Applies the outcome of a rewarded-ad load to the dashboard fragment reached through a
 * RewardedLoadCallback: kind 0 handles a successful load and any other kind handles a failure, and
 * both keep the reward button's visibility and the shared retry count in step.
 */
package com.valtavo.lib.feature.dashboard;

import android.view.View;

import com.valtavo.lib.App;

public final class LoadingViewRunnable implements Runnable {
    public final int kind;
    public final RewardedLoadCallback fragment;

    public LoadingViewRunnable(RewardedLoadCallback listener, int kind) {
        this.kind = kind;
        this.fragment = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DashboardFragment dashboardFragment;
        switch (this.kind) {
            case 0:
                DashboardFragment dashboardFragment2 = this.fragment.fragment;
                try {
                    dashboardFragment2.rewardedLoaded = true;
                    // A successful load resets the shared retry count, so a later failure starts
                    // with fresh retries.
                    App.rewardedRetryCount = 0;
                    // Either view may be null, so each is checked: the reward button is shown and
                    // its loading view hidden.
                    View view = dashboardFragment2.rewardButton;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    View view2 = dashboardFragment2.rewardLoadingView;
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                dashboardFragment = this.fragment.fragment;
                // Cleared first so the fragment does not treat a failed ad as ready while a retry
                // is in flight.
                dashboardFragment.rewardedLoaded = false;
                try {
                    // With the count at 0, 1 or 2, a failure raises it and calls loadRewardedAd
                    // again; a failure that finds 3 hides the button, and only a successful load
                    // (kind 0) resets the count.
                    int i = App.rewardedRetryCount;
                    // Stop retrying after three failed loads and hide the button
                    if (i >= 3) {
                        View view3 = dashboardFragment.rewardButton;
                        if (view3 != null) {
                            view3.setVisibility(View.GONE);
                            return;
                        }
                        return;
                    }
                    App.rewardedRetryCount = i + 1;
                    dashboardFragment.loadRewardedAd();
                    return;
                } catch (Exception unused2) {
                    return;
                }
        }
    }
}
