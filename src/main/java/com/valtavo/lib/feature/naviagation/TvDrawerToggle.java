package com.valtavo.lib.feature.naviagation;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public final class TvDrawerToggle extends DefaultDrawerToggle {

    public TvDrawerToggle(NavigationActivity owner, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(owner, activity, drawerLayout, toolbar);
    }

    // On TV the D-pad focus stays in the drawer while it is open and goes back to the screen when it closes
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        this.owner.requestDrawerFocus(false);
        View view = this.owner.selectedTab != null ? this.owner.selectedTab : this.owner.homeView;
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        this.owner.requestDrawerFocus(true);
    }
}
