// Stand-in for the speed test core's test point (LibreSpeed Android client, relocated to com.valtavo.lib.speedtest.core):
// one speed test backend, its base URL and the paths of its download, upload and ping files.
package com.valtavo.lib.speedtest.core.serverSelector;

public class TestPoint {
    public final String name, server, dlURL, ulURL, pingURL;

    public TestPoint(String name, String server, String dlURL, String ulURL, String pingURL) {
        this.name = name;
        this.server = server;
        this.dlURL = dlURL;
        this.ulURL = ulURL;
        this.pingURL = pingURL;
    }
}
