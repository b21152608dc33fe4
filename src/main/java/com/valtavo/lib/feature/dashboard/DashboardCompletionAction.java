/*
 * RxJava completion action for DashboardPresenterImpl: kind 0 turns off the loading indicator, and
 * any other kind ends an active connection session in the presenter and the view.
 */
package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.App;

import io.reactivex.functions.Action;

public final class DashboardCompletionAction implements Action {
    public final int kind;
    public final DashboardPresenterImpl presenter;

    public DashboardCompletionAction(DashboardPresenterImpl dashboardPresenterImpl, int i) {
        this.kind = i;
        this.presenter = dashboardPresenterImpl;
    }

    @Override // io.reactivex.functions.Action
    public final void run() {
        int i = this.kind;
        DashboardPresenterImpl dashboardPresenterImpl = this.presenter;
        switch (i) {
            case 0:
                // DashboardDelayedTask kind 1 uses this as doFinally on the server-list load, so
                // the indicator is hidden after success, error or disposal alike.
                if (dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).showLoading(false);
                    return;
                }
                return;
            default:
                // Acts only while settings still report a connection: it clears the session flag,
                // drops the connection subscription from the presenter's composite and shows a
                // disconnected state with no status text.
                if (dashboardPresenterImpl.settingPreferences.isConnected()) {
                    App.vpnSessionActive = false;
                    dashboardPresenterImpl.disposables.remove(dashboardPresenterImpl.connectionDisposable);
                    if (dashboardPresenterImpl.isViewAttached()) {
                        ((DashboardView) dashboardPresenterImpl.view).showConnectionState(null, false, App.cancelRequested);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
