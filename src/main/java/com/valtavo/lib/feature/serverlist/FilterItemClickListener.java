/*
 * Toggles a service filter in a FilterListAdapter when its row is clicked. Clicking the filter
 * that is already selected clears the selection and tells the listener. Clicking another filter
 * stores it, redraws the previously selected row and hands the filter string to the fragment's
 * presenter through selectService.
 */
package com.valtavo.lib.feature.serverlist;

import android.view.View;

public final class FilterItemClickListener implements View.OnClickListener {
    public final FilterListAdapter adapter;
    public final int position;

    public FilterItemClickListener(FilterListAdapter filterListAdapter, int i) {
        this.adapter = filterListAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        FilterListAdapter filterListAdapter = this.adapter;
        int i = this.position;
        // Compares by string value, so two rows with equal filter text behave as one selection.
        if (filterListAdapter.selectedFilter.equals(filterListAdapter.filters.get(i))) {
            // An empty string together with position -1 means nothing is selected.
            filterListAdapter.selectedFilter = "";
            filterListAdapter.selectedPosition = -1;
            FilterListAdapter.OnFilterListener onFilterListener = filterListAdapter.onFilterListener;
            if (onFilterListener != null) {
                ((ServiceFilterListener)onFilterListener).onFilterCleared();
            }
        } else {
            filterListAdapter.selectedFilter = filterListAdapter.filters.get(i);
            int i3 = filterListAdapter.selectedPosition;
            // -1 means there was no previous selection, so there is no old row to redraw.
            if (i3 != -1) {
                filterListAdapter.notifyItemChanged(i3);
            }
            filterListAdapter.selectedPosition = i;
            // Both branches cast the listener to ServiceFilterListener, so only that
            // implementation may be attached.
            FilterListAdapter.OnFilterListener onFilterListener2 = filterListAdapter.onFilterListener;
            if (onFilterListener2 != null) {
                String str = filterListAdapter.selectedFilter;
                ((ServiceFilterListener)onFilterListener2).fragment.presenter.selectService(str);
            }
        }
        // Redraws the clicked row in both branches so its look matches the new state.
        filterListAdapter.notifyItemChanged(i);
    }
}
