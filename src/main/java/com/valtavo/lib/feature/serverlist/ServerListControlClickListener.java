/*
 * Serves three controls of ServerListFragment, chosen by kind. Kind 0 clears the service filter
 * and notifies the filter listener; kind 1 shows or hides the filter panel and turns its arrow to
 * match; any other kind delegates to the fragment's onControlButtonClick.
 */
package com.valtavo.lib.feature.serverlist;

import android.view.View;

public final class ServerListControlClickListener implements View.OnClickListener {
    public final int kind;
    public final ServerListFragment fragment;

    public ServerListControlClickListener(ServerListFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FilterListAdapter filterListAdapter = this.fragment.filterAdapter;
                // Only the filter string is reset here, and notifyDataSetChanged then redraws
                // every filter row rather than a single one.
                filterListAdapter.selectedFilter = "";
                filterListAdapter.notifyDataSetChanged();
                FilterListAdapter.OnFilterListener onFilterListener = filterListAdapter.onFilterListener;
                // The cast means only a ServiceFilterListener may be attached; with no listener
                // the clear affects the adapter alone.
                if (onFilterListener != null) {
                    ((ServiceFilterListener) onFilterListener).onFilterCleared();
                    return;
                }
                return;
            }
            case 1: {
                ServerListFragment serverListFragment = this.fragment;
                // Only GONE counts as hidden; a panel that is INVISIBLE takes the else branch and
                // becomes GONE.
                if (serverListFragment.filterLayout.getVisibility() == View.GONE) {
                    // A rotation of 180 degrees marks the open panel and 0 the closed one.
                    serverListFragment.filterArrow.setRotation(180.0f);
                    serverListFragment.filterLayout.setVisibility(View.VISIBLE);
                } else {
                    serverListFragment.filterArrow.setRotation(0.0f);
                    serverListFragment.filterLayout.setVisibility(View.GONE);
                }
                return;
            }
            default:
                this.fragment.onControlButtonClick();
                return;
        }
    }
}
