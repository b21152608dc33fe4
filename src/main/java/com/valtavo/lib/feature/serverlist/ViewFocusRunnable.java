/*
 * Moves focus to the view with id R.id.linear inside a row, using kind to decide how to reach that
 * row. Kinds 0 to 2 cast target to a view holder of ServerListAdapter or GroupedServerListAdapter
 * and search its itemView; any other kind treats target as the View to search.
 */
package com.valtavo.lib.feature.serverlist;

import android.view.View;

import com.valtavo.lib.R;

public final class ViewFocusRunnable implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * The target's type must match kind, or the cast throws ClassCastException; a row without
     * R.id.linear makes findViewById return null, and requestFocus then throws
     * NullPointerException.
     */
    public ViewFocusRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0: {
                ((ServerListAdapter.ServerListViewHolder)target).itemView.findViewById(R.id.linear).requestFocus();
                break;
            }
            case 1: {
                ((GroupedServerListAdapter.CountryViewHolder)target).itemView.findViewById(R.id.linear).requestFocus();
                break;
            }
            case 2: {
                ((GroupedServerListAdapter.ServerViewHolder)target).itemView.findViewById(R.id.linear).requestFocus();
                break;
            }
            default: {
                ((View) target).findViewById(R.id.linear).requestFocus();
                break;
            }
        }
    }
}
