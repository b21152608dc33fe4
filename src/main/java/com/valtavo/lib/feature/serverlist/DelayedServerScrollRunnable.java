/*
 * Runnable posted to the UI thread that either scrolls a server list fragment's RecyclerView to a
 * named server or passes a finished connection diagnostic to its listener, with kind choosing
 * which. Kind 0 does the first scroll and posts a kind 1 copy of itself, so the offset is applied
 * again after layout. Kind 1 then clears the fragment's scrollPending flag. The diagnostic
 * constructor always sets kind 2, which runs the default branch.
 */
package com.valtavo.lib.feature.serverlist;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.feature.splash.SplashFreeVersionListener;
import com.valtavo.lib.troubleshooting.ConnectionDiagnosticListener;
import com.valtavo.lib.troubleshooting.ConnectionDiagnosticManager;

public final class DelayedServerScrollRunnable implements Runnable {
    /**
     * Picks the branch in run(): 0 and 1 scroll, and any other value runs the diagnostic callback.
     */
    public final int kind;
    /**
     * The fragment for the scroll kinds, or the diagnostic manager otherwise; value holds the
     * server name or the listener.
     */
    public final Object target;
    public final boolean flag;
    public final Object value;

    /**
     * flag true searches listAdapter and false searches groupedAdapter; i should be 0 or 1, since
     * other values go to the default branch, which casts target to ConnectionDiagnosticManager.
     */
    public DelayedServerScrollRunnable(ServerListFragment fragment, boolean flag, String pos, int i) {
        this.kind = i;
        this.target = fragment;
        this.flag = flag;
        this.value = pos;
    }

    public DelayedServerScrollRunnable(ConnectionDiagnosticManager manager, ConnectionDiagnosticListener listener, boolean flag) {
        this.kind = 2;
        this.target = manager;
        this.value = listener;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0: {
                ServerListFragment serverListFragment = (ServerListFragment) this.target;
                String str = (String) value;
                // Does nothing if the view is gone or the fragment is detached, and scrollPending
                // keeps its current value.
                if (serverListFragment.recyclerView != null && serverListFragment.isAdded()) {
                    boolean useListAdapter = this.flag;
                    int position = useListAdapter ? serverListFragment.listAdapter.findPositionByName(str) : serverListFragment.groupedAdapter.findPositionByName(str);
                    // The name was not found, so the scroll is abandoned and the pending flag is
                    // cleared.
                    if (position < 0) {
                        serverListFragment.scrollPending = false;
                    } else {
                        RecyclerView.LayoutManager layoutManager = serverListFragment.recyclerView.getLayoutManager();
                        // Puts the item 48dp below the top, so a density of 2.0 gives an offset of
                        // 96 px; other layout managers can only scroll it into view.
                        if (layoutManager instanceof LinearLayoutManager) {
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, (int) (serverListFragment.getResources().getDisplayMetrics().density * 48.0f));
                        } else {
                            serverListFragment.recyclerView.scrollToPosition(position);
                        }
                        // Re-apply the offset once the list has been laid out
                        serverListFragment.recyclerView.post(new DelayedServerScrollRunnable(serverListFragment, useListAdapter, str, 1));
                    }
                }
                return;
            }
            case 1: {
                ServerListFragment serverListFragment2 = (ServerListFragment)target;
                String pos = (String)value;
                if (serverListFragment2.recyclerView != null && serverListFragment2.isAdded()) {
                    int position = flag ? serverListFragment2.listAdapter.findPositionByName(pos) : serverListFragment2.groupedAdapter.findPositionByName(pos);
                    if (position >= 0 && serverListFragment2.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager)serverListFragment2.recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, (int)(48.0f * serverListFragment2.getResources().getDisplayMetrics().density));
                    }
                    // Cleared even if the name is no longer found, which ends the pending scroll.
                    serverListFragment2.scrollPending = false;
                }
                return;
            }
            default: {
                ConnectionDiagnosticManager connectionDiagnosticManager = (ConnectionDiagnosticManager) target;
                ConnectionDiagnosticListener connectionDiagnosticListener = (ConnectionDiagnosticListener) value;
                // The result is dropped if the manager is no longer active when the post runs.
                if (connectionDiagnosticManager.isActive()) {
                    connectionDiagnosticListener.onDiagnosticFinished(this.flag);
                }
                return;
            }
        }
    }
}
