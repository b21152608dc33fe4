package com.valtavo.lib.data.pojo;

/** App settings served as "<app>-settings": ads switches and limits, minimum version, speed test server. */
public class AdSettings {
    /** 1 = Google mode (ads, App Check), 0 = off. */
    public int google;
    /** 1 = show the app-open ad at start. */
    public int strtAd;
    /** 1 = the update dialog cannot be dismissed. */
    public int strict_u;
    public String minVersion;
    public int exitAd;
    public int discAd;
    /** Seconds between two full-screen ads. */
    public int adsP;
    /** Launches before the app-open ad is shown. */
    public int startAds;
    public String testServer;
    public int proForPro;

    public int getGoogle() {
        return google;
    }

    public int getStrtAd() {
        return strtAd;
    }

    public int getStrict_u() {
        return strict_u;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public int getProForPro() {
        return proForPro;
    }
}
