package com.valtavo.lib.data.pojo;

/** How the dashboard loads its server list: listType 1 = always from the API, else the cached list while fresh. */
public class ServerConfig {
    public int listType;

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }
}
