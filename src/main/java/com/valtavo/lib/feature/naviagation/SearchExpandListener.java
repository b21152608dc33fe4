package com.valtavo.lib.feature.naviagation;

import android.view.MenuItem;
import android.view.View;

public final class SearchExpandListener implements MenuItem.OnActionExpandListener {
    public final NavigationActivity activity;

    public SearchExpandListener(NavigationActivity activity) {
        this.activity = activity;
    }

    // The open search field takes the place of the title
    @Override // android.view.MenuItem.OnActionExpandListener
    public final boolean onMenuItemActionExpand(MenuItem menuItem) {
        this.activity.titleText.setVisibility(View.GONE);
        return true;
    }

    @Override // android.view.MenuItem.OnActionExpandListener
    public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
        this.activity.titleText.setVisibility(View.VISIBLE);
        return true;
    }
}
