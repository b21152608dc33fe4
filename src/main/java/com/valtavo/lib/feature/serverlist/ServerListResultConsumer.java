/*
 * Callback that lets one class act as several RxJava handlers for the server list presenter and as
 * the fragment's swipe-to-refresh listener, with kind choosing the handler. accept() casts target
 * to ServerListPresenterImpl, while onRefresh() casts it to ServerListFragment, so each instance
 * must be built with the matching target. Every accept branch first checks that the view is
 * attached, so results that arrive after detach are ignored.
 */
package com.valtavo.lib.feature.serverlist;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtavo.lib.data.pojo.Server;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.reactivestreams.Subscription;

public final class ServerListResultConsumer implements Consumer, SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Object target;

    public ServerListResultConsumer(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Pull-to-refresh asks the fragment's presenter to reload the server list.
     */
    @Override
    public void onRefresh() {
        ((ServerListFragment) this.target).presenter.reloadServers();
    }

    @Override
    public void accept(Object obj) {
        switch(kind) {
            case 0: {
                ServerListPresenterImpl serverListPresenterImpl = (ServerListPresenterImpl) this.target;
                // Kind 0 expects a Subscription and changes no presenter state.
                Subscription subscription = (Subscription)obj;

                if (serverListPresenterImpl.isViewAttached()) {
                    ((ServerListView) serverListPresenterImpl.view).getClass();
                }
                return;
            }
            case 1: {
                ServerListPresenterImpl serverListPresenterImpl2 = (ServerListPresenterImpl) this.target;
                List<Server> list = (List<Server>) obj;

                // Kind 1 stores the list and redraws it without resetting pingCompleted or the
                // refresh indicator.
                if (serverListPresenterImpl2.isViewAttached()) {
                    serverListPresenterImpl2.servers = list;
                    serverListPresenterImpl2.updateServerList(true, false);
                    ((ServerListView) serverListPresenterImpl2.view).getClass();
                }
                return;
            }
            case 2: {
                ServerListPresenterImpl serverListPresenterImpl3 = (ServerListPresenterImpl) this.target;
                Throwable error = (Throwable) obj;

                // Kind 2 shows the load error but leaves the refresh indicator unchanged.
                if (serverListPresenterImpl3.isViewAttached()) {
                    ((ServerListView) serverListPresenterImpl3.view).getClass();
                    ((ServerListView) serverListPresenterImpl3.view).showLoadError();
                }
                return;
            }
            case 3: {
                ServerListPresenterImpl serverListPresenterImpl4 = (ServerListPresenterImpl) this.target;
                List<Server> list2 = (List<Server>) obj;

                // Kind 3 also resets pingCompleted to FALSE before redrawing, then reports the
                // load and stops the refresh spinner.
                if (serverListPresenterImpl4.isViewAttached()) {
                    serverListPresenterImpl4.servers = list2;
                    serverListPresenterImpl4.pingCompleted = Boolean.FALSE;
                    serverListPresenterImpl4.updateServerList(true, false);
                    ((ServerListView) serverListPresenterImpl4.view).onServersLoaded();
                    ((ServerListView) serverListPresenterImpl4.view).setRefreshing(false);
                }
                return;
            }
            // Unlike kind 2, this error path also stops the refresh spinner before showing the
            // error.
            default: {
                ServerListPresenterImpl serverListPresenterImpl5 = (ServerListPresenterImpl) this.target;
                Throwable error2 = (Throwable) obj;

                if (serverListPresenterImpl5.isViewAttached()) {
                    ((ServerListView) serverListPresenterImpl5.view).setRefreshing(false);
                    ((ServerListView) serverListPresenterImpl5.view).showLoadError();
                }
                return;
            }
        }

    }
}
