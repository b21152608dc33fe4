/*
 * Handles a click on a row of either server-list adapter, choosing what to do from kind. Kinds 0
 * and 1 forward the clicked Server to the ServerListAdapter's listener and record the row position
 * as its selection. Any other kind, which the Country constructor fixes at 2, toggles that
 * country's expanded flag in the GroupedServerListAdapter, makes the country's first server the
 * selected one and redraws the whole list.
 */
package com.valtavo.lib.feature.serverlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.data.pojo.Country;
import com.valtavo.lib.data.pojo.Server;

public final class ExpandableItemClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; the Country constructor always sets 2, while the Server
     * constructor passes its last argument through.
     */
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final int position;
    /**
     * Holds a Server or a Country depending on the constructor; onClick casts it to match kind, so
     * a mismatch throws ClassCastException.
     */
    public final Object listener;

    public ExpandableItemClickListener(GroupedServerListAdapter serverListAdapter2, int i, Country country) {
        this.kind = 2;
        this.adapter = serverListAdapter2;
        this.position = i;
        this.listener = country;
    }

    /**
     * Argument order differs from the fields: i is the position and i2 is the kind.
     */
    public ExpandableItemClickListener(ServerListAdapter serverListAdapter, Server server, int i, int i2) {
        this.kind = i2;
        this.adapter = serverListAdapter;
        this.listener = server;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ServerListAdapter serverListAdapter = (ServerListAdapter) this.adapter;
                Server server = (Server) this.listener;
                serverListAdapter.listener.onServerClick(server);
                serverListAdapter.selectedPosition = position;
                break;
            }
            case 1: {
                ServerListAdapter serverListAdapter2 = (ServerListAdapter) this.adapter;
                Server server7 = (Server) this.listener;
                serverListAdapter2.listener.onServerClick(server7);
                serverListAdapter2.selectedPosition = position;
                break;
            }
            default: {
                GroupedServerListAdapter serverListAdapter3 = (GroupedServerListAdapter) this.adapter;
                Country country = (Country) this.listener;
                int i = position;
                // Flips the flag on the country stored at position in the adapter's list, not on
                // the captured country object; the two are the same only while the list still
                // holds that country at that index.
                serverListAdapter3.countries.get(i).setExpanded(!serverListAdapter3.countries.get(i).isExpanded());
                // get(0) throws IndexOutOfBoundsException if the country has no servers.
                serverListAdapter3.selectedServer = country.getServers().get(0);
                // Redraws every row after both the expansion flag and selectedServer have changed.
                serverListAdapter3.notifyDataSetChanged();
                break;
            }
        }
    }
}
