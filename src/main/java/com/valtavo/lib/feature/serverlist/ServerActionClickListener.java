/*
 * Forwards a click on a server row's button to the owning adapter's listener through
 * onServerButtonClick, passing the Server captured at construction. Kinds 0 and 1 expect a
 * GroupedServerListAdapter and any other kind a ServerListAdapter; the cast in onClick throws
 * ClassCastException if kind and the adapter's type disagree.
 */
package com.valtavo.lib.feature.serverlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.data.pojo.Server;

public final class ServerActionClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    /**
     * Fixed at construction; onClick reports this object, not whatever the row shows at click
     * time.
     */
    public final Server server;

    /**
     * The constructor accepts any adapter, so the caller must pair it with a matching kind.
     */
    public ServerActionClickListener(RecyclerView.Adapter adapter, Server server, int i) {
        this.kind = i;
        this.adapter = adapter;
        this.server = server;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                GroupedServerListAdapter serverListAdapter2 = (GroupedServerListAdapter) this.adapter;
                serverListAdapter2.listener.onServerButtonClick(this.server);
                return;
            }
            case 1: {
                GroupedServerListAdapter serverListAdapter22 = (GroupedServerListAdapter) this.adapter;
                serverListAdapter22.listener.onServerButtonClick(this.server);
                return;
            }
            default: {
                ServerListAdapter serverListAdapter = (ServerListAdapter) this.adapter;
                serverListAdapter.listener.onServerButtonClick(this.server);
            }
            return;
        }

    }
}
