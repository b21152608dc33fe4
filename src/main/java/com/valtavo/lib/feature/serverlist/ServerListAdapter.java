package com.valtavo.lib.feature.serverlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;

import java.util.ArrayList;
import java.util.List;

/** Flat server list (used when the servers are ordered by ping). */
public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ServerListViewHolder> {
    public interface OnServerClickListener {
        void onServerClick(Server server);

        void onServerButtonClick(Server server);
    }

    public final OnServerClickListener listener;
    public final ArrayList<Server> servers = new ArrayList<>();
    public final ArrayList<Server> shown = new ArrayList<>();
    public int selectedPosition = -1;
    public boolean focusPending;

    public ServerListAdapter(OnServerClickListener listener) {
        this.listener = listener;
    }

    public void setServers(List<Server> list, String selectedName) {
        focusPending = App.isTelevision() && servers.isEmpty();
        servers.clear();
        servers.addAll(list);
        shown.clear();
        shown.addAll(list);
        selectedPosition = findPositionByName(selectedName);
        notifyDataSetChanged();
    }

    /** Search: keeps the servers whose name or country contains the query. */
    public void filterServers(String query) {
        shown.clear();
        for (Server server : servers) {
            if (query.isEmpty() || server.getName().toLowerCase().contains(query.toLowerCase())
                    || server.getCountry().toLowerCase().contains(query.toLowerCase())) {
                shown.add(server);
            }
        }
        selectedPosition = findPositionByName(App.selectedServer != null ? App.selectedServer.getName() : null);
        notifyDataSetChanged();
    }

    public int findPositionByName(String name) {
        for (int i = 0; name != null && i < shown.size(); i++) {
            if (name.equals(shown.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @NonNull
    @Override
    public ServerListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServerListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ServerListViewHolder holder, int position) {
        Server server = shown.get(position);
        bindServer(holder.itemView, server, position == selectedPosition);
        holder.itemView.findViewById(R.id.linear).setOnClickListener(new ExpandableItemClickListener(this, server, position, 0));
        holder.itemView.findViewById(R.id.serverAction).setOnClickListener(new ServerActionClickListener(this, server, 2));
        if (focusPending && position == Math.max(selectedPosition, 0)) {
            focusPending = false;
            holder.itemView.post(selectedPosition >= 0 ? new ViewFocusRunnable(holder, 0) : new FocusRequestRunnable(holder, 0));
        }
    }

    /** Fills one server row (item_server_list). */
    public static void bindServer(View row, Server server, boolean selected) {
        ((TextView) row.findViewById(R.id.serverName)).setText(server.getName());
        ((TextView) row.findViewById(R.id.serverCountry)).setText(server.getCountry());
        row.findViewById(R.id.serverStatus).setVisibility(server.getStatus() == Status.PRO ? View.VISIBLE : View.GONE);
        long ping = server.getPing();
        ((TextView) row.findViewById(R.id.serverPing)).setText(ping <= 0 ? "" : ping == Long.MAX_VALUE
                ? row.getContext().getString(R.string.server_ping_none) : row.getContext().getString(R.string.server_ping_ms, ping));
        row.findViewById(R.id.linear).setSelected(selected);
    }

    public static class ServerListViewHolder extends RecyclerView.ViewHolder {
        public ServerListViewHolder(View itemView) {
            super(itemView);
        }
    }
}
