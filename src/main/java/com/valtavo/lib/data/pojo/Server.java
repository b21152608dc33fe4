package com.valtavo.lib.data.pojo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.util.List;

/**
 * A VPN server as the API lists it and as the servers table stores it (one row per ip, protocol type and language).
 * type: 0 = OpenVPN, 1 = Shadowsocks, 2 = WireGuard (the order of util.Protocol).
 * config: what the engine of that type connects with (WireGuard config text, .ovpn text or ss:// URI).
 */
@Entity(tableName = "servers", primaryKeys = {"ip", "type", "lang"})
public class Server {
    @NonNull
    public String ip = "";
    public int type;
    @NonNull
    public String lang = "";
    public String name;
    public String country;
    public Status status;
    public List<String> services;
    public String config;
    /** Port of the service on ip (what PingHelper probes). */
    public int port;
    /** Round-trip time in ms measured by PingHelper at run time: 0 = not measured, Long.MAX_VALUE = unreachable. */
    @Ignore
    public transient long ping;

    public String getIp() {
        return ip;
    }

    public int getType() {
        return type;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public Status getStatus() {
        return status;
    }

    public List<String> getServices() {
        return services;
    }

    public int getPort() {
        return port;
    }

    public long getPing() {
        return ping;
    }

    public void setPing(long ping) {
        this.ping = ping;
    }
}
