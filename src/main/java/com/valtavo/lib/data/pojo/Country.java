package com.valtavo.lib.data.pojo;

import java.util.List;

/** Servers of one country, as the grouped server list shows them (expandable). */
public class Country {
    public String name;
    public List<Server> servers;
    public boolean expanded;

    public Country(String name, List<Server> servers) {
        this.name = name;
        this.servers = servers;
    }

    public String getName() {
        return name;
    }

    public List<Server> getServers() {
        return servers;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
