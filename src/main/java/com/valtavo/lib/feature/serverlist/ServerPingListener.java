package com.valtavo.lib.feature.serverlist;

import android.os.Handler;
import android.os.Looper;

import com.valtavo.lib.util.PingHelper;

/** Ping listener of ServerListPresenterImpl: hands the result back to the main thread. */
public final class ServerPingListener implements PingHelper.PingListener {
    public final ServerListPresenterImpl presenter;

    public ServerPingListener(ServerListPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPingFinished() {
        new Handler(Looper.getMainLooper()).post(new PresenterCallbackRunnable(this, 0));
    }

    @Override
    public void onPingFailed(Throwable error) {
        new Handler(Looper.getMainLooper()).post(new PresenterCallbackRunnable(this, 1));
    }
}
