/*
 * Runs deferred dashboard work against DashboardPresenterImpl, with kind choosing one of eleven
 * branches (0 to 9 plus a default). DashboardResultConsumer posts kinds 5 to 9 through a Handler
 * after a delay. The request branches start an RxJava Single on the io scheduler, observe it on
 * the main thread and add its ConsumerSingleObserver to one of the presenter's
 * CompositeDisposables. Their results come back through DashboardResultConsumer with a matching
 * kind. The other branches call presenter methods directly or settle the pending-connect flags
 * kept on App.
 */
package com.valtavo.lib.feature.dashboard;

import android.content.SharedPreferences;

import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.repo.Repository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.flowable.FlowableElementAtSingle;
import io.reactivex.internal.operators.flowable.FlowableOnErrorReturn;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public final class DashboardDelayedTask implements Runnable {
    public final int kind;
    public final DashboardPresenterImpl presenter;

    public DashboardDelayedTask(DashboardPresenterImpl dashboardPresenterImpl, int i) {
        this.kind = i;
        this.presenter = dashboardPresenterImpl;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        DashboardPresenterImpl dashboardPresenterImpl = this.presenter;
        switch (i) {
            case 0:
                SettingPreferences settingPreferences = dashboardPresenterImpl.settingPreferences;
                SharedPreferences prefs = settingPreferences.prefs;
                // A config request is made only when the stored pro id is non-empty; otherwise the
                // view is marked non-pro and processMainFlag is set here, which
                // DashboardResultConsumer kind 8 otherwise does when the response arrives.
                if (prefs.getString("key_pro_id", null) != null && !prefs.getString("key_pro_id", null).isEmpty()) {
                    CompositeDisposable compositeDisposable = dashboardPresenterImpl.proDisposables;
                    Repository repository = dashboardPresenterImpl.repository;
                    prefs.getString("key_pro_id", null);
                    Single single = repository.getAppConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    // Success goes to DashboardResultConsumer kind 8, which reads the result as a
                    // CheckProResponse.
                    ConsumerSingleObserver consumerSingleObserver = new ConsumerSingleObserver(new DashboardResultConsumer(dashboardPresenterImpl, 8), new com.google.gson.internal.d_2(20));
                    single.subscribe(consumerSingleObserver);
                    // Tracked in proDisposables, apart from the disposables used by the other
                    // request branches.
                    compositeDisposable.add(consumerSingleObserver);
                    return;
                }
                if (dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).setProStatus(Boolean.FALSE);
                }
                App.processMainFlag = true;
                return;
            case 1:
                // The list type flag passed below is true only when the server config reports list
                // type 1.
                CompositeDisposable compositeDisposable2 = dashboardPresenterImpl.disposables;
                // Fall back to an empty list when loading the servers fails
                FlowableOnErrorReturn withFallback = new FlowableOnErrorReturn(dashboardPresenterImpl.repository.loadServerList(dashboardPresenterImpl.serverConfig.getListType() == 1), Functions.justFunction(new ArrayList()));
                // Only the first emitted list is taken (element 0), or an empty list if the flow
                // completes without one; doOnSubscribe uses kind 17, which falls to
                // DashboardResultConsumer's default branch and shows loading, and doFinally hides
                // it again.
                Single single2 = new FlowableElementAtSingle(withFallback, 0L, new ArrayList()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new DashboardResultConsumer(dashboardPresenterImpl, 17)).doFinally(new DashboardCompletionAction(dashboardPresenterImpl, 0));
                // A list goes to kind 4, which stores the servers and applies any pending connect
                // mode; an error goes to kind 12, which hands it to the presenter's handleError.
                ConsumerSingleObserver consumerSingleObserver2 = new ConsumerSingleObserver(new DashboardResultConsumer(dashboardPresenterImpl, 4), new DashboardResultConsumer(dashboardPresenterImpl, 12));
                single2.subscribe(consumerSingleObserver2);
                compositeDisposable2.add(consumerSingleObserver2);
                return;
            case 2:
                dashboardPresenterImpl.updateState();
                return;
            case 3:
                dashboardPresenterImpl.cancelConnection();
                return;
            case 4:
                dashboardPresenterImpl.loadData();
                return;
            case 5:
                // Kinds 5 and 6 both hide the progress view; DashboardResultConsumer kind 4 posts
                // them 500 ms and 1500 ms after a server list arrives.
                if (dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).hideProgress();
                    return;
                }
                return;
            case 6:
                if (dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).hideProgress();
                    return;
                }
                return;
            case 7:
                SettingPreferences settingPreferences2 = dashboardPresenterImpl.settingPreferences;
                SharedPreferences sharedPreferences = settingPreferences2.prefs;
                // The FAQ is fetched only when nothing is cached under key_faq and a locale is
                // set; DashboardResultConsumer kind 13 stores the result as JSON with its fetch
                // time, which keeps later runs from fetching again.
                if (sharedPreferences.getString("key_faq", "").isEmpty()) {
                    String str2 = dashboardPresenterImpl.faqLocale;
                    if (str2 != null) {
                        CompositeDisposable compositeDisposable3 = dashboardPresenterImpl.disposables;
                        Single single3 = dashboardPresenterImpl.repository.getFaq(str2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                        ConsumerSingleObserver consumerSingleObserver3 = new ConsumerSingleObserver(new DashboardResultConsumer(dashboardPresenterImpl, 13), new org.chromium.net.impl.c(18));
                        single3.subscribe(consumerSingleObserver3);
                        compositeDisposable3.add(consumerSingleObserver3);
                        return;
                    }
                    return;
                }
                return;
            case 8:
                dashboardPresenterImpl.connectFastest();
                return;
            case 9:
                // Posted 500 ms after the history lookup for the "last" mode starts; if that
                // lookup has not set a server by then, a default one is chosen so the connect
                // below has a target.
                if (dashboardPresenterImpl.currentServer == null) {
                    dashboardPresenterImpl.selectDefaultServer();
                }
                // Connects only while a connect is still pending, then clears the pending flag and
                // the connect mode both in memory and in settings, so the same mode is not applied
                // again on the next server-list load.
                if (App.connectPending && dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).startConnect(true, true);
                    dashboardPresenterImpl.shouldConnect = false;
                }
                App.connectPending = false;
                dashboardPresenterImpl.connectMode = "";
                dashboardPresenterImpl.settingPreferences.setConnectMode("");
                return;
            default:
                // Auto-connect needs all four conditions; connectPending is cleared either way, so
                // a pending connect that fails any of them is dropped.
                if (App.autoConnectRequested && App.connectPending && dashboardPresenterImpl.shouldConnect && dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).startConnect(dashboardPresenterImpl.shouldConnect, true);
                    dashboardPresenterImpl.shouldConnect = false;
                    App.autoConnectRequested = false;
                }
                App.connectPending = false;
                return;
        }
    }
}
