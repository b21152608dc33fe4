/*
 * Handles a tap on a server row in GroupedServerListAdapter. It reports the Server to the
 * adapter's listener through onServerClick, then records that server and the row position as the
 * adapter's selection. All four kinds run the same steps, so the value of kind does not change the
 * result. onClick itself calls no notify method, so it does not redraw any row.
 */
package com.valtavo.lib.feature.serverlist;

import android.view.View;

import com.valtavo.lib.data.pojo.Server;

public final class ServerSelectClickListener implements View.OnClickListener {
    public final int kind;
    public final GroupedServerListAdapter adapter;
    public final Server server;
    /**
     * Position given at construction; it is copied into selectedPosition unchanged.
     */
    public final int position;

    /**
     * The fourth argument is the kind and the third is the position, the reverse of the field
     * order.
     */
    public ServerSelectClickListener(GroupedServerListAdapter serverListAdapter2, Server server, int i, int i2) {
        this.kind = i2;
        this.adapter = serverListAdapter2;
        this.server = server;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                GroupedServerListAdapter serverListAdapter2 = this.adapter;
                // The listener is called before selectedServer and selectedPosition change, so
                // during onServerClick the adapter still holds the previous selection.
                serverListAdapter2.listener.onServerClick(this.server);
                Server server = this.server;
                serverListAdapter2.selectedServer = server;
                serverListAdapter2.selectedPosition = position;
                break;
            }
            case 1: {
                GroupedServerListAdapter serverListAdapter22 = this.adapter;
                serverListAdapter22.listener.onServerClick(this.server);
                Server server2 = this.server;
                serverListAdapter22.selectedServer = server2;
                serverListAdapter22.selectedPosition = position;
                break;
            }
            case 2: {
                GroupedServerListAdapter serverListAdapter23 = this.adapter;
                serverListAdapter23.listener.onServerClick(this.server);
                Server server3 = this.server;
                serverListAdapter23.selectedServer = server3;
                serverListAdapter23.selectedPosition = position;
                break;
            }
            default: {
                GroupedServerListAdapter serverListAdapter24 = this.adapter;
                serverListAdapter24.listener.onServerClick(this.server);
                Server server4 = this.server;
                serverListAdapter24.selectedServer = server4;
                serverListAdapter24.selectedPosition = position;
                break;
            }
        }
    }
}
