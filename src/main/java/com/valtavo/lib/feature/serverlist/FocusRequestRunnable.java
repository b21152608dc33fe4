/*
 * Runnable that moves focus to the R.id.linear child inside a RecyclerView item's view.
 */
package com.valtavo.lib.feature.serverlist;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.R;

public final class FocusRequestRunnable implements Runnable {
    public final int kind;
    public final RecyclerView.ViewHolder holder;

    public FocusRequestRunnable(RecyclerView.ViewHolder viewHolder, int kind) {
        this.kind = kind;
        this.holder = viewHolder;
    }

    @Override
    public final void run() {
        // Every kind value requests focus on the same child view.
        switch(kind) {
            case 0: {
                holder.itemView.findViewById(R.id.linear).requestFocus();
                break;
            }
            default: {
                holder.itemView.findViewById(R.id.linear).requestFocus();
                break;
            }
        }
    }
}
