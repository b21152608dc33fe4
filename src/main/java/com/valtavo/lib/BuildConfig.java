package com.valtavo.lib;

/** The app's build constants. */
public final class BuildConfig {
    /** Built-in reserve API URLs, {"urls":[...]}; not final so tests can point them at local stand-ins. */
    public static String RESERVE_URLS = "{\"urls\":[\"https://api2.vpnprovider.example/api/\",\"https://api3.vpnprovider.example/api/\"]}";
}
