package com.valtavo.lib.feature.serverlist;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.base.BaseView;

import java.util.List;

public interface ServerListView extends BaseView {
    /** Shows the filtered servers: a flat list when ordered by ping, else grouped by country. */
    void showServers(List<Server> servers, boolean byPing);

    /** Shows the services offered by the loaded servers in the filter row. */
    void showServices(List<String> services);

    void onServersLoaded();

    void onPingFinished();

    void setRefreshing(boolean refreshing);

    void showLoadError();
}
