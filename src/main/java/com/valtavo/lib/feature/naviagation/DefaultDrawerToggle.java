package com.valtavo.lib.feature.naviagation;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valtavo.lib.R;

public class DefaultDrawerToggle extends ActionBarDrawerToggle {
    public final NavigationActivity owner;

    public DefaultDrawerToggle(NavigationActivity owner, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.nav_drawer_open, R.string.nav_drawer_close);
        this.owner = owner;
    }

    // The dashboard's ad is hidden while the drawer covers it
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        NavigationActivity.setDashboardVisibility(this.owner, false);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        NavigationActivity.setDashboardVisibility(this.owner, true);
    }
}
