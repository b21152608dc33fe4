package com.valtavo.lib.feature.serverlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.Country;
import com.valtavo.lib.data.pojo.Server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Server list grouped by country; a country with several servers expands to show them. */
public class GroupedServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ServerListAdapter.OnServerClickListener listener;
    /** All servers; the search shows a part of them through setServers(part, FALSE). */
    public ArrayList<Server> servers = new ArrayList<>();
    public final ArrayList<Country> countries = new ArrayList<>();
    public Server selectedServer;
    public int selectedPosition = -1;
    public boolean focusPending;

    public GroupedServerListAdapter(ServerListAdapter.OnServerClickListener listener) {
        this.listener = listener;
    }

    /** Regroups the given servers into countries (in place); TRUE also makes them the full list. */
    public void setServers(ArrayList<Server> list, Boolean all) {
        if (all) {
            focusPending = App.isTelevision() && servers.isEmpty();
            servers = new ArrayList<>(list);
        }
        LinkedHashMap<String, List<Server>> groups = new LinkedHashMap<>();
        for (Server server : list) {
            List<Server> group = groups.get(server.getCountry());
            if (group == null) {
                group = new ArrayList<>();
                groups.put(server.getCountry(), group);
            }
            group.add(server);
        }
        countries.clear();
        for (String name : groups.keySet()) {
            countries.add(new Country(name, groups.get(name)));
        }
        selectedPosition = selectedServer == null ? -1 : findPositionByName(selectedServer.getName());
        notifyDataSetChanged();
    }

    public int findPositionByName(String name) {
        for (int i = 0; name != null && i < countries.size(); i++) {
            for (Server server : countries.get(i).getServers()) {
                if (name.equals(server.getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean isSelected(Server server) {
        return selectedServer != null && selectedServer.getName() != null && selectedServer.getName().equals(server.getName());
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public int getItemViewType(int position) {
        return countries.get(position).getServers().size() > 1 ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new CountryViewHolder(inflater.inflate(R.layout.item_server_country, parent, false));
        }
        return new ServerViewHolder(inflater.inflate(R.layout.item_server_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Country country = countries.get(position);
        View itemView = holder.itemView;
        if (holder instanceof ServerViewHolder) {
            Server server = country.getServers().get(0);
            ServerListAdapter.bindServer(itemView, server, isSelected(server));
            itemView.findViewById(R.id.linear).setOnClickListener(new ServerSelectClickListener(this, server, position, 0));
            itemView.findViewById(R.id.serverAction).setOnClickListener(new ServerActionClickListener(this, server, 1));
        } else {
            ((TextView) itemView.findViewById(R.id.countryName)).setText(country.getName());
            ((TextView) itemView.findViewById(R.id.countryCount)).setText(String.valueOf(country.getServers().size()));
            itemView.findViewById(R.id.countryArrow).setRotation(country.isExpanded() ? 180.0f : 0.0f);
            itemView.findViewById(R.id.linear).setOnClickListener(new ExpandableItemClickListener(this, position, country));
            LinearLayout container = itemView.findViewById(R.id.countryServers);
            container.removeAllViews();
            if (country.isExpanded()) {
                for (Server server : country.getServers()) {
                    View row = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_server_list, container, false);
                    ServerListAdapter.bindServer(row, server, isSelected(server));
                    row.findViewById(R.id.linear).setOnClickListener(new ServerSelectClickListener(this, server, position, 1));
                    row.findViewById(R.id.serverAction).setOnClickListener(new ServerActionClickListener(this, server, 0));
                    container.addView(row);
                }
            }
        }
        if (focusPending && position == Math.max(selectedPosition, 0)) {
            focusPending = false;
            if (selectedPosition < 0) {
                itemView.post(new FocusRequestRunnable(holder, 1));
            } else {
                itemView.post(holder instanceof CountryViewHolder ? new ViewFocusRunnable(holder, 1) : new ViewFocusRunnable(holder, 2));
            }
        }
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        public CountryViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ServerViewHolder extends RecyclerView.ViewHolder {
        public ServerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
