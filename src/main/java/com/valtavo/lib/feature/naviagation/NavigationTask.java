package com.valtavo.lib.feature.naviagation;

import android.os.Bundle;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.dashboard.DashboardFragment;

public final class NavigationTask implements Runnable {
    public final int mode;
    public final Object first;   // Stores either the callback or activity
    public final Object second;  // Stores either the server or the bundle

    // Constructor to initialize the mode and the parameters
    public NavigationTask(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override // Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                RewardAdCallback rewardAdCallback = (RewardAdCallback) this.first;
                Server server = (Server) this.second;
                NavigationActivity navigationActivity = rewardAdCallback.dialog.activity;
                if (navigationActivity.isRestored) {
                    App.vpnStatusText = server.getIp();
                    App.adsEnabled = true;
                    App.selectedServer = server;
                    String ipFromUrl = server.getIp();

                    // Create a new instance of DashboardFragment and pass the IP as argument
                    Bundle bundle = new Bundle();
                    bundle.putString("argument_server_ip", ipFromUrl);

                    DashboardFragment dashboardFragment = new DashboardFragment();
                    dashboardFragment.setArguments(bundle);
                    navigationActivity.showFragment(dashboardFragment);

                    // Update the title text and select the home tab
                    navigationActivity.titleText.setText(R.string.title_browser);
                    navigationActivity.selectMenuItem(navigationActivity.homeTab);
                }
                navigationActivity.isRestored = false;
                return;

            default:
                NavigationActivity navigationActivity2 = (NavigationActivity) this.first;
                Bundle bundle2 = (Bundle) this.second;
                int i2 = NavigationActivity.defaultValue;

                // Check if the activity is still valid for showing the ad
                if (navigationActivity2.isFinishing() || navigationActivity2.isDestroyed()) {
                    if (bundle2 == null) {
                        navigationActivity2.showStartupScreen();
                    }
                    return;
                }
                // Show the app-open ad and continue once it is dismissed
                ((App) navigationActivity2.getApplication()).appOpenManager.showAd(navigationActivity2, new CodeActivationConsumer(2, navigationActivity2, bundle2));
                return;
        }
    }
}
