package com.valtavo.lib.feature.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.dialog.ErrorProDialog;
import com.valtavo.lib.feature.base.BaseFragment;
import com.valtavo.lib.feature.naviagation.NavigationActivity;

import java.util.Locale;

import javax.inject.Inject;

/** Home screen: the server to connect, the connect button, the connection state and session time, and the ads. */
public class DashboardFragment extends BaseFragment implements DashboardView {
    static final int REQUEST_VPN_PERMISSION = 70;

    public interface OnFragmentInteractionListener {
        void openServerList();

        void handleRemoveAdClick();
    }

    @Inject
    public DashboardPresenter presenter;
    @Inject
    public SettingPreferences settingPreferences;
    public Activity activity;
    public boolean adLoaded;
    public View adContainer;
    public boolean rewardedLoaded;
    public View rewardButton;
    public View rewardLoadingView;
    public boolean timerRefreshRequested;
    public boolean timerRefreshInApp;
    boolean pro;
    boolean resumed;
    TextView serverName;
    TextView serverIp;
    TextView statusText;
    TextView timerText;
    TextView connectButton;
    View progressBar;
    View removeAdButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        serverName = view.findViewById(R.id.serverName);
        serverIp = view.findViewById(R.id.serverIp);
        statusText = view.findViewById(R.id.statusText);
        timerText = view.findViewById(R.id.timerText);
        connectButton = view.findViewById(R.id.connectButton);
        progressBar = view.findViewById(R.id.progressBar);
        removeAdButton = view.findViewById(R.id.removeAdButton);
        adContainer = view.findViewById(R.id.adContainer);
        rewardButton = view.findViewById(R.id.rewardButton);
        rewardLoadingView = view.findViewById(R.id.rewardLoading);
        connectButton.setOnClickListener(v -> onConnectClick());
        view.findViewById(R.id.serverLayout).setOnClickListener(v -> ((OnFragmentInteractionListener) activity).openServerList());
        removeAdButton.setOnClickListener(v -> ((OnFragmentInteractionListener) activity).handleRemoveAdClick());
        rewardButton.setOnClickListener(v -> showRewardedAd());
        showServer(null);
        presenter.attachView(this);
        presenter.start(getArguments() != null ? getArguments().getString("argument_server_ip") : null);
        if (!pro) {
            adLoaded = App.nativeAd != null;
            adContainer.setVisibility(adLoaded ? View.VISIBLE : View.GONE);
            rewardLoadingView.setVisibility(View.VISIBLE);
            loadRewardedAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timerRefreshRequested) {
            timerRefreshRequested = false;
            refreshTimer();
        } else if (resumed) {
            presenter.refreshServers();
        }
        resumed = true;
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VPN_PERMISSION) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            presenter.connect();
        } else {
            showConnectionState(null, false, false);
            Toast.makeText(activity, R.string.dashboard_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    void onConnectClick() {
        if (presenter.isConnected()) {
            presenter.disconnect();
            if (activity instanceof NavigationActivity) {
                ((NavigationActivity) activity).showInterstitialAd();
            }
        } else if (presenter.isConnecting()) {
            presenter.cancelConnection();
        } else {
            presenter.requestConnect();
        }
    }

    /** The free session is about to end: an interstitial, then the session starts again. */
    void refreshTimer() {
        if (!presenter.isConnected()) {
            return;
        }
        InterstitialAd ad = App.interstitialAd;
        if (ad != null && !pro && activity != null) {
            ad.setAdEventCallback(new TimerInterstitialCallback(this));
            ad.show(activity);
        } else {
            presenter.onInterstitialClosed();
        }
    }

    public void loadRewardedAd() {
        RewardedAd.load(new AdRequest.Builder(getString(R.string.rewarded_1)).build(), new RewardedLoadCallback(this));
    }

    /** A rewarded ad gives more time to the free session. */
    void showRewardedAd() {
        RewardedAd ad = App.rewardedAd;
        if (!presenter.isConnected()) {
            Toast.makeText(activity, R.string.dashboard_reward_connect_first, Toast.LENGTH_SHORT).show();
        } else if (ad == null) {
            loadRewardedAd();
        } else {
            ad.setAdEventCallback(new RewardedCloseCallback(this));
            ad.show(activity, reward -> presenter.refreshSession());
        }
    }

    @Override
    public void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show && presenter.getCurrentServer() != null) {
            showServer(presenter.getCurrentServer());
        }
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showConnecting() {
        statusText.setText(R.string.dashboard_connecting);
        connectButton.setText(R.string.dashboard_cancel);
        timerText.setText("");
    }

    @Override
    public void showConnectionState(String name, boolean connected, boolean cancelled) {
        if (connected) {
            statusText.setText(getString(R.string.dashboard_connected, name != null ? name : ""));
            connectButton.setText(R.string.dashboard_disconnect);
        } else {
            statusText.setText(cancelled ? R.string.dashboard_cancelled : R.string.dashboard_not_connected);
            connectButton.setText(R.string.dashboard_connect);
            timerText.setText("");
        }
    }

    @Override
    public void showConnectionError(String message) {
        Toast.makeText(activity, getString(R.string.dashboard_connection_error, message != null ? message : ""), Toast.LENGTH_LONG).show();
    }

    @Override
    public void setProStatus(Boolean pro) {
        this.pro = pro;
        int free = pro ? View.GONE : View.VISIBLE;
        removeAdButton.setVisibility(free);
        if (pro) {
            adContainer.setVisibility(View.GONE);
            rewardButton.setVisibility(View.GONE);
            rewardLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startConnect(boolean connect, boolean sameServer) {
        if (!sameServer) {
            presenter.selectServerInCountry();
        }
        if (!connect || activity == null) {
            return;
        }
        Intent permission = VpnService.prepare(activity);
        if (permission != null) {
            startActivityForResult(permission, REQUEST_VPN_PERMISSION);
        } else {
            presenter.connect();
        }
    }

    @Override
    public void showServer(Server server) {
        if (server == null) {
            serverName.setText(R.string.dashboard_choose_server);
            serverIp.setText("");
            return;
        }
        showServerName(server.getName());
        showServerIp(server.getIp());
    }

    @Override
    public void showServerName(String name) {
        serverName.setText(name);
    }

    @Override
    public void showServerIp(String ip) {
        serverIp.setText(ip);
    }

    @Override
    public void showConnectionTime(Long secondsLeft) {
        long s = secondsLeft;
        timerText.setText(String.format(Locale.US, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60));
    }

    @Override
    public void showPeriodicPrompt() {
        if (activity instanceof NavigationActivity) {
            ((NavigationActivity) activity).showSupportUsDialog();
        }
    }

    @Override
    public void showRateUs() {
        if (activity instanceof NavigationActivity) {
            ((NavigationActivity) activity).showRateUsDialog();
        }
    }

    @Override
    public void showServersError() {
        serverName.setText(R.string.dashboard_servers_error);
        serverIp.setText("");
        Toast.makeText(activity, R.string.dashboard_servers_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showBusy() {
        Toast.makeText(activity, R.string.dashboard_busy, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showFreeMode() {
        setProStatus(false);
        Toast.makeText(activity, R.string.dashboard_free_mode, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProError(Boolean reload) {
        ErrorProDialog dialog = new ErrorProDialog(activity, settingPreferences, 1);
        dialog.setCheckAgainListener(new ProCheckConsumer(this, reload, 0));
        dialog.show();
    }
}
