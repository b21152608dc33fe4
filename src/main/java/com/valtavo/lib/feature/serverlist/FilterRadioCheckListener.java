/*
 * Maps the checked radio button of the server-type group to a Filter value, passes it to the
 * fragment's presenter, and saves the checked id in App.serverFilterRadioId.
 */
package com.valtavo.lib.feature.serverlist;

import android.widget.RadioGroup;

import com.valtavo.lib.App;
import com.valtavo.lib.R;

public final class FilterRadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final ServerListFragment fragment;

    public FilterRadioCheckListener(ServerListFragment serverListFragment) {
        this.fragment = serverListFragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Saved before the id is matched, so even an id that matches none of the buttons below is
        // remembered.
        App.serverFilterRadioId = i;
        ServerListFragment serverListFragment = this.fragment;
        // The checks are independent ifs; an id matching none of the four leaves the presenter's
        // filter unchanged.
        if (i == R.id.radioAllServers) {
            serverListFragment.presenter.setFilter(Filter.ALL);
        }
        if (i == R.id.radioProServers) {
            serverListFragment.presenter.setFilter(Filter.PRO);
        }
        if (i == R.id.radioFreeServers) {
            serverListFragment.presenter.setFilter(Filter.FREE);
        }
        if (i == R.id.radioFastServers) {
            serverListFragment.presenter.setFilter(Filter.FAST);
        }
    }
}
