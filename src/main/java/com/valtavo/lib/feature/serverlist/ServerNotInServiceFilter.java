/*
 * Predicate that is true for a server lacking the presenter's selectedService, including any
 * server whose service list is null.
 */
package com.valtavo.lib.feature.serverlist;

import com.valtavo.lib.data.pojo.Server;

import java.util.function.Predicate;

public final class ServerNotInServiceFilter implements Predicate {
    public final ServerListPresenterImpl presenter;

    public ServerNotInServiceFilter(ServerListPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public final boolean test(Object object) {
        Server server = (Server) object;

        // Dereferences presenter, so a null presenter fails here with NullPointerException before
        // the server is examined.
        presenter.getClass();

        return server.getServices() == null || !server.getServices().contains(presenter.selectedService);
    }
}
