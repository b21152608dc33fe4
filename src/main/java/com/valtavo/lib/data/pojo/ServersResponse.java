package com.valtavo.lib.data.pojo;

import java.util.List;

/** Server list as "<app>-<prefix>servers" / "<app>-<prefix>server" serve it: list version and the servers. */
public class ServersResponse {
    public int version;
    public List<Server> servers;

    public int getVersion() {
        return version;
    }

    public List<Server> getServers() {
        return servers;
    }
}
