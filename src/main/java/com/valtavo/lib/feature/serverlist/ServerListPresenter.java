package com.valtavo.lib.feature.serverlist;

public interface ServerListPresenter {
    void attachView(ServerListView view);

    void detachView();

    void loadServers(boolean freeOnly);

    void reloadServers();

    void setFilter(Filter filter);

    void selectService(String service);

    boolean isPro();
}
