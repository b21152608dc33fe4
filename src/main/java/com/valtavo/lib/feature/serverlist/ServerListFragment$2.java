package com.valtavo.lib.feature.serverlist;

/** Services-row listener of ServerListFragment: narrows the list to the chosen service. */
public final class ServerListFragment$2 implements FilterListAdapter.OnFilterListener {
    public final ServerListFragment fragment;

    public ServerListFragment$2(ServerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterSelected(String filter) {
        fragment.presenter.selectService(filter);
    }

    @Override
    public void onFilterCleared() {
        fragment.filterAdapter.selectedPosition = -1;
        fragment.presenter.selectService("");
    }
}
