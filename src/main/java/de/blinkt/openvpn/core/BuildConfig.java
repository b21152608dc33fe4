package de.blinkt.openvpn.core;

/** The app's build constants (the shrinker moved them here). */
public final class BuildConfig {
    /** Built-in reserve API URLs, {"urls":[...]}; not final so tests can point them at local stand-ins. */
    public static String h = "{\"urls\":[\"https://api2.vpnprovider.example/api/\",\"https://api3.vpnprovider.example/api/\"]}";
}
