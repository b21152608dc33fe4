package com.valtavo.lib.injection;

import com.valtavo.lib.feature.dashboard.DashboardPresenter;
import com.valtavo.lib.feature.dashboard.DashboardPresenterImpl;
import com.valtavo.lib.feature.naviagation.NavigationPresenter;
import com.valtavo.lib.feature.naviagation.NavigationPresenterImpl;
import com.valtavo.lib.feature.serverlist.ServerListPresenter;
import com.valtavo.lib.feature.serverlist.ServerListPresenterImpl;
import com.valtavo.lib.feature.vpndiagnostics.VpnDiagnosticsPresenter;
import com.valtavo.lib.feature.vpndiagnostics.VpnDiagnosticsPresenterImpl;

import dagger.Binds;
import dagger.Module;

@Module
public abstract class PresenterModule {

    @Binds
    abstract NavigationPresenter navigationPresenter(NavigationPresenterImpl presenter);

    @Binds
    abstract DashboardPresenter dashboardPresenter(DashboardPresenterImpl presenter);

    @Binds
    abstract ServerListPresenter serverListPresenter(ServerListPresenterImpl presenter);

    @Binds
    abstract VpnDiagnosticsPresenter vpnDiagnosticsPresenter(VpnDiagnosticsPresenterImpl presenter);
}
