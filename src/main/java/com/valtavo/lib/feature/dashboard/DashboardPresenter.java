package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.data.pojo.Server;

public interface DashboardPresenter {
    void attachView(DashboardView view);

    void detachView();

    /** Startup: pro check, activation check, ad settings, then the server list; serverIp = a server unlocked by a reward. */
    void start(String serverIp);

    /** Connect tapped: connects the current server (loading the servers first when they are missing). */
    void requestConnect();

    /** Connects the current server; the VPN permission is granted. */
    void connect();

    void disconnect();

    void cancelConnection();

    void selectServerInCountry();

    /** Checks the shown server against the saved server list. */
    void refreshServers();

    void onInterstitialClosed();

    /** More time for the free session (after an ad). */
    void refreshSession();

    void requestPro(String subscriptionId, Boolean reload, String packageName, String token);

    Server getCurrentServer();

    boolean isConnected();

    boolean isConnecting();
}
