/*
 * Bundles two deferred jobs for the server list, chosen by which constructor built it. Kind 0
 * hands a list of servers to PingHelper.pingServers along with a new ServerPingListener bound to
 * the presenter. Kind 1 applies a search query to whichever adapter the fragment's RecyclerView
 * holds: a ServerListAdapter filters itself, while for a GroupedServerListAdapter the matching is
 * done here, which replaces its server list and expands or collapses every country. For kind 1 the
 * empty view is afterwards shown when the adapter has no items and hidden otherwise.
 */
package com.valtavo.lib.feature.serverlist;

import android.view.View;

import com.valtavo.lib.data.pojo.Country;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.util.PingHelper;

import java.util.ArrayList;

public final class ServerListUpdateRunnable implements Runnable {
    public final int kind;
    /**
     * Holds the presenter for kind 0 or the fragment for kind 1; data holds the matching server
     * list or query text.
     */
    public final Object target;
    public final Object data;

    public ServerListUpdateRunnable(ServerListPresenterImpl serverListPresenterImpl, ArrayList<Server> arrayList) {
        this.kind = 0;
        this.target = serverListPresenterImpl;
        this.data = arrayList;
    }

    public ServerListUpdateRunnable(ServerListFragment serverListFragment, CharSequence charSequence) {
        this.kind = 1;
        this.target = serverListFragment;
        this.data = charSequence;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ServerListPresenterImpl serverListPresenterImpl = (ServerListPresenterImpl) this.target;

                // Each run creates a fresh ServerPingListener, so ping results are reported to the
                // presenter passed to the constructor.
                PingHelper.pingServers((ArrayList) this.data, new ServerPingListener(serverListPresenterImpl));
                return;
            }
            default: {
                ServerListFragment serverListFragment = (ServerListFragment) this.target;
                CharSequence charSequence = (CharSequence) this.data;

                // Both adapter checks run in turn; an adapter of any other type is left unfiltered
                // but still drives the empty view below.
                if (serverListFragment.recyclerView.getAdapter() instanceof ServerListAdapter) {
                    ((ServerListAdapter) serverListFragment.recyclerView.getAdapter()).filterServers(String.valueOf(charSequence));
                }

                if (serverListFragment.recyclerView.getAdapter() instanceof GroupedServerListAdapter) {
                    GroupedServerListAdapter adapter = (GroupedServerListAdapter) serverListFragment.recyclerView.getAdapter();
                    String query = String.valueOf(charSequence);
                    // servers and countries are read from the adapter before setServers is called
                    // below.
                    ArrayList<Server> servers = adapter.servers;
                    ArrayList<Country> countries = adapter.countries;
                    ArrayList<Server> matches = new ArrayList<>();
                    // An empty query reinstates the list read above and collapses every country.
                    if (query.isEmpty()) {
                        adapter.setServers(servers, Boolean.FALSE);
                        for (Country country : countries) {
                            country.setExpanded(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Match by server name or country, case-insensitively
                        for (Server server : servers) {
                            // For the query "DE", a server named "node-3" or one in the country
                            // "Sweden" matches; toLowerCase uses the default locale, and a null
                            // name or country throws NullPointerException.
                            if (!server.getName().toLowerCase().contains(query.toLowerCase())
                                    && !server.getCountry().toLowerCase().contains(query.toLowerCase())) {
                                continue;
                            }
                            matches.add(server);
                        }
                        adapter.setServers(matches, Boolean.FALSE);
                        // With a non-empty query every country is expanded, including countries
                        // with no matching server.
                        for (Country country : countries) {
                            country.setExpanded(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                serverListFragment.recyclerView.getAdapter().getItemCount();

                // Uses the item count after the updates above; 0 shows emptyView and any other
                // count hides it.
                serverListFragment.emptyView.setVisibility(serverListFragment.recyclerView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }

    }
}
