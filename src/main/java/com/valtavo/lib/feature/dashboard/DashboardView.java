package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.base.BaseView;

public interface DashboardView extends BaseView {
    void showLoading(boolean show);

    void hideProgress();

    void showConnecting();

    /** connected = the tunnel is up (name = its name); cancelled = the user gave the connection up. */
    void showConnectionState(String name, boolean connected, boolean cancelled);

    void showConnectionError(String message);

    void setProStatus(Boolean pro);

    /** Asks for the VPN permission and connects; sameServer false = a server of the same country is picked first. */
    void startConnect(boolean connect, boolean sameServer);

    void showServer(Server server);

    void showServerName(String name);

    void showServerIp(String ip);

    void showConnectionTime(Long secondsLeft);

    void showPeriodicPrompt();

    void showRateUs();

    void showServersError();

    void showBusy();

    void showFreeMode();

    void showProError(Boolean reload);
}
