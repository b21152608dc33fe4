package com.valtavo.lib.feature.serverlist;

/** Services-row listener of ServerListFragment: clearing the chosen service shows every server again. */
public final class ServerListFragment$2 implements FilterListAdapter.OnFilterListener {
    public final ServerListFragment fragment;

    public ServerListFragment$2(ServerListFragment fragment) {
        this.fragment = fragment;
    }

    public void onFilterCleared() {
        fragment.filterAdapter.selectedPosition = -1;
        fragment.presenter.selectService("");
    }
}
