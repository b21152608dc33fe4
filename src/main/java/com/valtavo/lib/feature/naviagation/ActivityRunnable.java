package com.valtavo.lib.feature.naviagation;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.feature.base.BaseFragment;
import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.serverlist.ServerListFragment;
import com.valtavo.lib.feature.splash.SplashActivity;

public final class ActivityRunnable implements Runnable {
    public final int mode;
    public final NavigationActivity activity;

    public ActivityRunnable(NavigationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NavigationActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerRL);
        switch (this.mode) {
            case 0:
                // The emergency tunnel was started: show the dashboard again with its state
                activity.refreshDashboard();
                return;
            case 1:
                // Restart the app from the splash screen so that the new settings apply
                Intent intent = new Intent(activity, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finishAffinity();
                return;
            case 2:
                // Once the ads SDK is started, load the interstitial shown between screens
                if (activity.repository.getSubscriptionStatus() != 1 && App.interstitialAdSecondary == null) {
                    App.loadSecondInterstitialAd(activity.getApplication());
                }
                return;
            case 3:
                // A restored server list gets its title, tab and search back
                if (fragment instanceof ServerListFragment) {
                    activity.titleText.setText(R.string.server_list_menu_title);
                    activity.selectMenuItem(activity.serverListTab);
                    App.lastScreen = "SERVER_LIST";
                    MenuItem item = activity.toolbar.getMenu().findItem(R.id.search);
                    if (item != null) {
                        item.setVisible(true);
                        SearchView searchView = (SearchView) item.getActionView();
                        searchView.setOnQueryTextListener(new SearchQueryListener(activity, searchView, (BaseFragment) fragment));
                    }
                    if (activity.searchPanel != null) {
                        activity.searchPanel.setVisibility(View.VISIBLE);
                    }
                }
                return;
            case 4:
                // The home view lost its chance to be clicked through the TV focus catcher
                activity.isReady = false;
                return;
            case 5:
                // A pending connect action (key_connect_mode): the dashboard carries it out when it loads
                if (activity.settingPreferences.preferences.getString("key_connect_mode", "").isEmpty()) {
                    return;
                }
                if (fragment instanceof DashboardFragment) {
                    activity.refreshDashboard();
                } else {
                    activity.popToHome();
                }
                return;
            case 6:
                activity.dismissLoading();
                return;
            case 7:
                activity.toggleStatusService(activity.settingPreferences.isStatusServiceEnabled());
                return;
            default:
                activity.backPressedOnce = false;
                return;
        }
    }
}
