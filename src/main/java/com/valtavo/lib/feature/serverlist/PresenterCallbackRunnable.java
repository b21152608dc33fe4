/*
 * Marks the presenter's ping as finished, rebuilds the server list through updateServerList(false,
 * true), and tells an attached view through onPingFinished. Both branches of run do the same work,
 * so the value of kind does not change the outcome.
 */
package com.valtavo.lib.feature.serverlist;

public final class PresenterCallbackRunnable implements Runnable {
    public final int kind;
    public final ServerPingListener callback;

    /**
     * callback supplies the presenter that run updates; i only selects the switch branch.
     */
    public PresenterCallbackRunnable(ServerPingListener callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ServerListPresenterImpl serverListPresenterImpl = this.callback.presenter;
                // pingCompleted is a Boolean object, set to TRUE here before the list is rebuilt.
                serverListPresenterImpl.pingCompleted = Boolean.TRUE;
                serverListPresenterImpl.updateServerList(false, true);
                // The view is touched only when attached, so a run after the view has detached
                // still updates the presenter's state.
                if (serverListPresenterImpl.isViewAttached()) {
                    ((ServerListView) serverListPresenterImpl.view).onPingFinished();
                }
                return;
            }
            default: {
                ServerListPresenterImpl serverListPresenterImpl2 = this.callback.presenter;
                serverListPresenterImpl2.pingCompleted = Boolean.TRUE;
                serverListPresenterImpl2.updateServerList(false, true);
                if (serverListPresenterImpl2.isViewAttached()) {
                    ((ServerListView) serverListPresenterImpl2.view).onPingFinished();
                }
                return;
            }
        }

    }
}
