package com.valtavo.lib.feature.serverlist;

/** Services-row listener of ServerListFragment: clearing the chosen service shows every server again. */
public final class ServiceFilterListener implements FilterListAdapter.OnFilterListener {
    public final ServerListFragment fragment;

    public ServiceFilterListener(ServerListFragment fragment) {
        this.fragment = fragment;
    }

    public void onFilterCleared() {
        fragment.filterAdapter.selectedPosition = -1;
        fragment.presenter.selectService("");
    }
}
