package com.valtavo.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.SplitTunnelSettings;

import java.util.Locale;

/** User settings and app state in "preference_setting" (shared with the VPN service process). */
public class SettingPreferences {
    public final Context context;
    public final Gson gson;
    public final SharedPreferences sharedPreferences;
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;

    public SettingPreferences(Context context, Gson gson) {
        this.context = context;
        this.gson = gson;
        this.sharedPreferences = context.getSharedPreferences("preference_setting", Context.MODE_MULTI_PROCESS);
        this.prefs = sharedPreferences;
        this.preferences = sharedPreferences;
    }

    public AdSettings getAdSettings() {
        return gson.fromJson(sharedPreferences.getString("key_ad_settings", null), AdSettings.class);
    }

    public void saveAdSettings(AdSettings settings) {
        sharedPreferences.edit().putString("key_ad_settings", gson.toJson(settings))
                .putLong("key_last_update", System.currentTimeMillis()).apply();
    }

    public void setActivationCode(String code) {
        sharedPreferences.edit().putString("key_code", code).apply();
    }

    public void setAppId(String appId) {
        sharedPreferences.edit().putString("key_app_id", appId).apply();
    }

    public Server getDefaultServer() {
        return gson.fromJson(sharedPreferences.getString("key_default_server", null), Server.class);
    }

    public Server getConnectedServer() {
        return gson.fromJson(sharedPreferences.getString("key_connect_server", null), Server.class);
    }

    /** Written by the VPN service, possibly in another process: read from a fresh handle. */
    public boolean isConnected() {
        return context.getSharedPreferences("preference_setting", Context.MODE_MULTI_PROCESS).getBoolean("key_connected", false);
    }

    public void setConnectMode(String mode) {
        sharedPreferences.edit().putString("key_connect_mode", mode).apply();
    }

    public long getFirstStartTime() {
        return sharedPreferences.getLong("key_first_start", 0L);
    }

    public String getLanguage() {
        return sharedPreferences.getBoolean("key_eng", false) ? "en" : Locale.getDefault().getLanguage();
    }

    /** "" = OpenVPN, "ss_" = Shadowsocks, "wg_" = WireGuard. */
    public String getProtocolPrefix() {
        return sharedPreferences.getString("key_protocol", "wg_");
    }

    public void setProtocolPrefix(String prefix) {
        sharedPreferences.edit().putString("key_protocol", prefix).apply();
    }

    public int getVersion() {
        return sharedPreferences.getInt("key_server_version", 0);
    }

    public void setVersion(int version) {
        sharedPreferences.edit().putInt("key_server_version", version).apply();
    }

    public void setRestartFlag(boolean restart) {
        sharedPreferences.edit().putBoolean("key_restart", restart).commit();
    }

    public void clearSessionTimer() {
        sharedPreferences.edit().remove("key_left_time").remove("key_time_save_time").remove("key_wg_session_end_ms").apply();
    }

    public boolean isStatusServiceEnabled() {
        return sharedPreferences.getBoolean("key_status_service", false);
    }

    public SplitTunnelSettings getSplitTunnelSettings() {
        SplitTunnelSettings settings = gson.fromJson(sharedPreferences.getString("key_split_tunnel", null), SplitTunnelSettings.class);
        return settings != null ? settings : new SplitTunnelSettings();
    }
}
