package com.valtavo.lib.feature.naviagation;

import androidx.appcompat.widget.SearchView;

import com.valtavo.lib.feature.base.BaseFragment;
import com.valtavo.lib.feature.serverlist.ServerListFragment;
import com.valtavo.lib.feature.serverlist.ServerListUpdateRunnable;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final SearchView searchView;
    public final BaseFragment fragment;

    public SearchQueryListener(NavigationActivity activity, SearchView searchView, BaseFragment fragment) {
        this.searchView = searchView;
        this.fragment = fragment;
    }

    @Override // androidx.appcompat.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextSubmit(String query) {
        this.searchView.clearFocus();
        return true;
    }

    // Each change of the text filters the server list
    @Override // androidx.appcompat.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextChange(String newText) {
        if (this.fragment instanceof ServerListFragment) {
            ServerListFragment serverListFragment = (ServerListFragment) this.fragment;
            if (serverListFragment.recyclerView != null && serverListFragment.recyclerView.getAdapter() != null) {
                serverListFragment.recyclerView.post(new ServerListUpdateRunnable(serverListFragment, newText));
            }
        }
        return true;
    }
}
