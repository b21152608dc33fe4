package com.valtavo.lib.data.pojo;

import java.util.ArrayList;
import java.util.List;

/** Apps (package names) kept out of the tunnel: {"apps":[...]}. */
public class SplitTunnelSettings {
    public List<String> apps = new ArrayList<>();

    public List<String> getApps() {
        return apps;
    }

    public void setApps(List<String> apps) {
        this.apps = apps;
    }
}
