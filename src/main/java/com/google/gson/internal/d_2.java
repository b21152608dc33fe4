package com.google.gson.internal;

import android.util.Log;

import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.data.pojo.Server;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class d_2 implements Consumer, BiFunction {
    public final int mode;

    public d_2(int i) {
        this.mode = i;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            default:
                // The pro check failed: the pro status stays as it is
                Log.w("DashboardPresenter", "pro check failed", (Throwable) obj);
                return;
        }
    }

    @Override // io.reactivex.functions.BiFunction
    public final Object apply(Object obj, Object obj2) {
        switch (this.mode) {
            default:
                // The history entries whose server is still in the saved list, with that server's current data
                List<HistoryItem> kept = new ArrayList<>();
                for (HistoryItem item : (List<HistoryItem>) obj) {
                    Server old = item.getServer();
                    for (Server server : (List<Server>) obj2) {
                        if (old != null && server.getIp().equals(old.getIp()) && server.getType() == old.getType()) {
                            kept.add(new HistoryItem(server, item.getTime()));
                            break;
                        }
                    }
                }
                return kept;
        }
    }
}
