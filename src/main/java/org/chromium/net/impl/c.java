package org.chromium.net.impl;

import android.util.Log;

import com.valtavo.lib.data.pojo.ServersResponse;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

public final class c implements Consumer, Function {
    public final int mode;

    public c(int i) {
        this.mode = i;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 12:
                Log.d("RepositoryImpl", "Firestore servers by type: " + ((List) obj).size());
                return;
            case 13:
                Log.d("RepositoryImpl", "Firestore servers by language: " + ((List) obj).size());
                return;
            case 15:
                Log.d("RepositoryImpl", "Firestore sign-in ready");
                return;
            case 18:
                Log.w("RepositoryImpl", "request failed", (Throwable) obj);
                return;
            default:
                Log.d("RepositoryImpl", "Firestore settings loaded");
                return;
        }
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 11:
                // Fields of stats/{app} → number of servers
                Object count = ((Map) obj).get("servers_count");
                return Integer.valueOf(count instanceof Number ? ((Number) count).intValue() : 0);
            case 14:
                return ((ServersResponse) obj).getServers();
            case 16:
                Log.d("RepositoryImpl", "shortcode valid: " + obj);
                return obj;
            case 17:
                // The check itself failed: keep the key
                Log.w("RepositoryImpl", "shortcode check failed", (Throwable) obj);
                return Boolean.TRUE;
            case 19:
                return Single.error((Throwable) obj);
            default:
                return Integer.valueOf(((List) obj).size());
        }
    }
}
