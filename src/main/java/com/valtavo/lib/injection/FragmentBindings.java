package com.valtavo.lib.injection;

import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.faq.FaqFragment;
import com.valtavo.lib.feature.filter.FilterFragment;
import com.valtavo.lib.feature.historylist.HistoryListFragment;
import com.valtavo.lib.feature.removead.RemoveAdFragment;
import com.valtavo.lib.feature.serverlist.ServerListFragment;
import com.valtavo.lib.feature.settings.SettingFragment;
import com.valtavo.lib.feature.vpndiagnostics.GpsMockFragment;
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestFragment;
import com.valtavo.lib.feature.vpndiagnostics.VpnDiagnosticsFragment;
import com.valtavo.lib.feature.vpndiagnostics.WebRtcCheckFragment;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/** Every BaseFragment injects itself in onAttach. */
@Module
public abstract class FragmentBindings {

    @ContributesAndroidInjector
    abstract DashboardFragment dashboardFragment();

    @ContributesAndroidInjector
    abstract ServerListFragment serverListFragment();

    @ContributesAndroidInjector
    abstract HistoryListFragment historyListFragment();

    @ContributesAndroidInjector
    abstract FaqFragment faqFragment();

    @ContributesAndroidInjector
    abstract SettingFragment settingFragment();

    @ContributesAndroidInjector
    abstract FilterFragment filterFragment();

    @ContributesAndroidInjector
    abstract RemoveAdFragment removeAdFragment();

    @ContributesAndroidInjector
    abstract VpnDiagnosticsFragment vpnDiagnosticsFragment();

    @ContributesAndroidInjector
    abstract SpeedTestFragment speedTestFragment();

    @ContributesAndroidInjector
    abstract WebRtcCheckFragment webRtcCheckFragment();

    @ContributesAndroidInjector
    abstract GpsMockFragment gpsMockFragment();
}
