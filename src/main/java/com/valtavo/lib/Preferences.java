package com.valtavo.lib;

import android.content.Context;
import android.content.SharedPreferences;

/** API connection state in "preferences": base URL and its rotation, reserve URLs, sticky Firestore window, subscription. */
public class Preferences {
    /** The code's main API URL (default base URL, last reserve URL); not final so tests can point it at a stand-in. */
    public static String DEFAULT_URL = "https://api.vpnprovider.example/api/";
    /** Longest sticky Firestore window, in days. */
    public static final int MAX_STICKY_TTL_DAYS = 7;

    public final SharedPreferences sharedPreferences;
    public final SharedPreferences prefs;

    public Preferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.prefs = sharedPreferences;
    }

    public String getManualUrl() {
        return sharedPreferences.getString("key_reserve_url_manual", "");
    }

    public String getLastUrl() {
        return sharedPreferences.getString("key_last_url", DEFAULT_URL);
    }

    public int getStickyTtlDays() {
        return Math.min(sharedPreferences.getInt("key_firestore_sticky_ttl_days", 2), MAX_STICKY_TTL_DAYS);
    }

    /** The sticky window ran out: true when its length is already at the cap (the caller then does not grow it). */
    public boolean handleStickyExpiry(SharedPreferences.Editor editor) {
        if (sharedPreferences.getInt("key_firestore_sticky_ttl_days", 2) < MAX_STICKY_TTL_DAYS) {
            return false;
        }
        editor.putInt("key_firestore_sticky_ttl_days", MAX_STICKY_TTL_DAYS);
        return true;
    }

    public int getSubscriptionStatus() {
        return sharedPreferences.getInt("key_subscription_status_new", 0);
    }
}
