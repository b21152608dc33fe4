/*
 * Receives results and errors from the dashboard's RxJava requests and applies them to
 * DashboardPresenterImpl, its view and stored settings, with kind choosing the branch. The
 * subscribing code fixes each instance's kind. DashboardDelayedTask, for example, uses kind 4 for
 * the server list, 12 for its error, 13 for the FAQ and 8 for the pro check. Most branches reach
 * the view only after isViewAttached. Several read and reset the process-wide flags on App, such
 * as connectPending, autoConnectRequested and vpnSessionActive, which DashboardDelayedTask also
 * reads. The value passed to accept is cast to the type each kind expects, so a mismatched kind
 * fails with ClassCastException.
 */
package com.valtavo.lib.feature.dashboard;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CheckProResponse;
import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.injection.NetworkModule;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleZipArray;
import io.reactivex.schedulers.Schedulers;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class DashboardResultConsumer implements Consumer {
    public final int kind;
    public final DashboardPresenterImpl presenter;

    public DashboardResultConsumer(DashboardPresenterImpl dashboardPresenterImpl, int i) {
        this.kind = i;
        this.presenter = dashboardPresenterImpl;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        int i = this.kind;
        // Holds the match found by kind 16's search; it stays null when the current server is
        // absent from the new list.
        Server server = null;
        DashboardPresenterImpl dashboardPresenterImpl = this.presenter;
        switch (i) {
            case 0:
                Boolean bool = (Boolean) obj;
                // Reloads connection history and passes it to kind 3, which stores its size as
                // key_counter for the rating checks in kind 1.
                dashboardPresenterImpl.repository.loadHistory().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ConsumerSingleObserver(new DashboardResultConsumer(dashboardPresenterImpl, 3), new org.chromium.net.impl.c(18)));
                return;
            case 1:
                String str = (String) obj;
                SettingPreferences settingPreferences = dashboardPresenterImpl.settingPreferences;
                SharedPreferences sharedPreferences = settingPreferences.prefs;
                if (dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).hideProgress();
                }
                if (!dashboardPresenterImpl.isViewAttached()) {
                    return;
                }
                // A cancel requested while connecting wins over the success result: the connection
                // is cancelled instead of being shown as connected.
                if (App.cancelRequested) {
                    dashboardPresenterImpl.cancelConnection();
                    return;
                }
                dashboardPresenterImpl.connected = true;
                App.buildHash = null;
                ((DashboardView) dashboardPresenterImpl.view).showConnectionState(str, true, App.cancelRequested);
                Server server2 = dashboardPresenterImpl.currentServer;
                if (server2 != null) {
                    ((DashboardView) dashboardPresenterImpl.view).showServerName(server2.getName());
                }
                Server server3 = App.selectedServer;
                if (server3 != null) {
                    ((DashboardView) dashboardPresenterImpl.view).showServerIp(server3.getIp());
                } else {
                    Server server4 = dashboardPresenterImpl.currentServer;
                    if (server4 != null) {
                        ((DashboardView) dashboardPresenterImpl.view).showServerIp(server4.getIp());
                    }
                }
                Server server5 = dashboardPresenterImpl.currentServer;
                // The current server is saved as JSON under key_connect_server on each successful
                // connection.
                sharedPreferences.edit().putString("key_connect_server", settingPreferences.gson.toJson(server5)).apply();
                // The first-start time is written only once, on the first successful connection
                // when none was stored yet.
                if (sharedPreferences.getLong("key_first_start", 0L) == 0L) {
                    sharedPreferences.edit().putLong("key_first_start", new Date().getTime()).apply();
                }
                // key_last_rate_us_counter counts successful connections; it is raised before the
                // checks below read it, so they see the count including this one.
                sharedPreferences.edit().putLong("key_last_rate_us_counter", settingPreferences.prefs.getLong("key_last_rate_us_counter", 0L) + 1).apply();
                // Prompts begin only after at least five connections and at least four history
                // entries (key_counter + 1 >= 5); for example, key_counter 3 gives 4 < 5 and
                // returns here.
                if (sharedPreferences.getLong("key_last_rate_us_counter", 0L) < 5 || sharedPreferences.getInt("key_counter", 0) + 1 < 5) {
                    return;
                }
                // Every 17th connection (17, 34, ...) shows the periodic prompt, apart from the
                // rate-us checks below.
                if (sharedPreferences.getLong("key_last_rate_us_counter", 0L) % 17 == 0 && dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).showPeriodicPrompt();
                }
                if (sharedPreferences.getBoolean("key_show_rate_us_screen", true)) {
                    long j = sharedPreferences.getLong("key_last_rate_us_show", 0L);
                    long j2 = sharedPreferences.getLong("key_last_rate_us_counter", 0L);
                    // Rate-us needs fewer than three earlier shows overall, at least five
                    // connections, at least three connections since the last show and a
                    // one-in-three random draw; if it was last shown at counter 6, it can appear
                    // again from counter 9.
                    if (sharedPreferences.getLong("key_last_rate_us_counter_global", 0L) < 3 && j2 >= 5 && j2 - j >= 3 && new SecureRandom().nextInt(3) == 0) {
                        if (dashboardPresenterImpl.isViewAttached()) {
                            ((DashboardView) dashboardPresenterImpl.view).showRateUs();
                        }
                        // Storing the counter at show time is what enforces the three-connection
                        // gap on later calls, and the global count caps the total shows at three.
                        settingPreferences.prefs.edit().putLong("key_last_rate_us_show", j2).apply();
                        settingPreferences.prefs.edit().putLong("key_last_rate_us_counter_global", sharedPreferences.getLong("key_last_rate_us_counter_global", 0L) + 1).apply();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                dashboardPresenterImpl.handleError((Throwable) obj);
                return;
            case 3:
                List list = (List) obj;
                SettingPreferences settingPreferences2 = dashboardPresenterImpl.settingPreferences;
                int size = list.size();
                // commit writes synchronously, unlike the apply calls elsewhere in this class, so
                // the count is stored before this branch returns.
                settingPreferences2.prefs.edit().putInt("key_counter", size).commit();
                return;
            case 4:
                List list2 = (List) obj;
                SettingPreferences settingPreferences3 = dashboardPresenterImpl.settingPreferences;
                (list2 != null ? Integer.valueOf(list2.size()) : "null").toString();
                settingPreferences3.getFirstStartTime();
                // A null or empty list reports a servers error and cancels any connection attempt;
                // the delayed tasks below are still posted.
                if (list2 == null || list2.isEmpty()) {
                    Throwable th = new Throwable("Hey");
                    th.printStackTrace();
                    if (dashboardPresenterImpl.isViewAttached()) {
                        try {
                            ((DashboardView) dashboardPresenterImpl.view).showServersError();
                        } catch (Exception unused) {
                            ((DashboardView) dashboardPresenterImpl.view).showServersError();
                        }
                    }
                    dashboardPresenterImpl.cancelConnection();
                }
                try {
                    // Posts DashboardDelayedTask kinds 5 and 6 (hide progress) at 500 ms and 1500
                    // ms, and kind 7 (fetch the FAQ if none is cached) at 3000 ms, on the current
                    // thread's Looper, which is the main thread because the list is observed
                    // there.
                    new Handler().postDelayed(new DashboardDelayedTask(dashboardPresenterImpl, 5), 500L);
                    new Handler().postDelayed(new DashboardDelayedTask(dashboardPresenterImpl, 6), 1500L);
                    new Handler().postDelayed(new DashboardDelayedTask(dashboardPresenterImpl, 7), 3000L);
                } catch (Exception unused2) {
                }
                dashboardPresenterImpl.servers = list2;
                if (dashboardPresenterImpl.isViewAttached() && !dashboardPresenterImpl.servers.isEmpty()) {
                    // A null mode is turned into an empty string so the equals calls below cannot
                    // throw.
                    if (dashboardPresenterImpl.connectMode == null) {
                        dashboardPresenterImpl.connectMode = "";
                    }
                    // A stored connect mode of default, country, fast or last takes priority over
                    // the restore logic in the else branch; while a VPN session is active it only
                    // shows the busy state.
                    if (dashboardPresenterImpl.connectMode.equals("default") || dashboardPresenterImpl.connectMode.equals("country") || dashboardPresenterImpl.connectMode.equals("fast") || dashboardPresenterImpl.connectMode.equals("last")) {
                        String str7 = dashboardPresenterImpl.connectMode;
                        if (App.vpnSessionActive) {
                            if (dashboardPresenterImpl.isViewAttached()) {
                                ((DashboardView) dashboardPresenterImpl.view).showBusy();
                            }
                        } else {
                            switch (str7) {
                                // fast: loads ad settings if they are missing, marks an
                                // auto-connect as pending, posts DashboardDelayedTask kind 8
                                // (connectFastest) after 300 ms and clears the mode.
                                case "fast":
                                    if (dashboardPresenterImpl.adSettings == null) {
                                        dashboardPresenterImpl.loadAdSettings(false);
                                    }
                                    App.connectPending = true;
                                    App.autoConnectRequested = true;
                                    dashboardPresenterImpl.shouldConnect = true;
                                    new Handler().postDelayed(new DashboardDelayedTask(dashboardPresenterImpl, 8), 300L);
                                    dashboardPresenterImpl.connectMode = "";
                                    settingPreferences3.setConnectMode("");
                                    break;
                                // last: zips history with the VPN config, and kind 15 makes the
                                // newest history server current; DashboardDelayedTask kind 9,
                                // posted 500 ms later, falls back to a default server, connects
                                // and clears the mode.
                                case "last":
                                    Repository repository = dashboardPresenterImpl.repository;
                                    if (dashboardPresenterImpl.isViewAttached()) {
                                        Single historySingle = repository.loadHistory();
                                        Single serversSingle = repository.loadVpnConfig();
                                        com.google.gson.internal.d_2 zipper = new com.google.gson.internal.d_2(21);
                                        ObjectHelper.requireNonNull(historySingle, "source1 is null");
                                        ObjectHelper.requireNonNull(serversSingle, "source2 is null");
                                        new SingleZipArray(new SingleSource[]{historySingle, serversSingle}, Functions.toFunction(zipper)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ConsumerSingleObserver(new DashboardResultConsumer(dashboardPresenterImpl, 15), new org.chromium.net.impl.c(18)));
                                    }
                                    new Handler().postDelayed(new DashboardDelayedTask(dashboardPresenterImpl, 9), 500L);
                                    break;
                                // country: connects at once with startConnect(true, false), the
                                // only call in this document that passes false as the second
                                // argument, without choosing a server first.
                                case "country":
                                    App.connectPending = true;
                                    App.autoConnectRequested = true;
                                    // connectPending was set on the line above, so only the attach
                                    // check can stop the connect here.
                                    if (App.connectPending && dashboardPresenterImpl.isViewAttached()) {
                                        ((DashboardView) dashboardPresenterImpl.view).startConnect(true, false);
                                        dashboardPresenterImpl.shouldConnect = false;
                                    }
                                    App.connectPending = false;
                                    dashboardPresenterImpl.connectMode = "";
                                    settingPreferences3.setConnectMode("");
                                    break;
                                // default: applies the server selection and falls back to a
                                // default server if none results, then connects and clears the
                                // mode as country does.
                                case "default":
                                    dashboardPresenterImpl.applyServerSelection(true, true);
                                    if (dashboardPresenterImpl.currentServer == null) {
                                        dashboardPresenterImpl.selectDefaultServer();
                                    }
                                    App.connectPending = true;
                                    App.autoConnectRequested = true;
                                    if (App.connectPending && dashboardPresenterImpl.isViewAttached()) {
                                        ((DashboardView) dashboardPresenterImpl.view).startConnect(true, true);
                                        dashboardPresenterImpl.shouldConnect = false;
                                    }
                                    App.connectPending = false;
                                    dashboardPresenterImpl.connectMode = "";
                                    settingPreferences3.setConnectMode("");
                                    break;
                                default:
                                    break;
                            }
                        }
                        Server server6 = dashboardPresenterImpl.currentServer;
                        if (server6 != null) {
                            server6.getIp();
                            dashboardPresenterImpl.currentServer.getName();
                        }
                    } else {
                        // Restores the App-selected server and connects immediately when ads are
                        // enabled, App.vpnStatusText equals that server's IP and that IP is
                        // present in the new list.
                        if (App.adsEnabled && App.selectedServer != null && App.vpnStatusText.equals(App.selectedServer.getIp()) && dashboardPresenterImpl.findServerByIp(App.selectedServer.getIp()) != null) {
                            App.selectedServer.getIp();
                            dashboardPresenterImpl.currentServer = App.selectedServer;
                            dashboardPresenterImpl.shouldConnect = true;
                            ((DashboardView) dashboardPresenterImpl.view).startConnect(true, true);
                            dashboardPresenterImpl.shouldConnect = false;
                            App.autoConnectRequested = false;
                            App.connectPending = false;
                            return;
                        }
                        // A reset request is honoured only while no server has been picked; it is
                        // consumed, the default server is chosen and any connection is cancelled.
                        if (!App.serverPicked && App.resetServerRequested) {
                            App.resetServerRequested = false;
                            dashboardPresenterImpl.selectDefaultServer();
                            dashboardPresenterImpl.cancelConnection();
                            return;
                        }
                        // An explicit connect request connects to the selected server when no
                        // session is active and a connect is pending.
                        if (dashboardPresenterImpl.connectRequested && !App.vpnSessionActive && App.connectPending) {
                            if (!App.vpnSessionActive) {
                                dashboardPresenterImpl.connectSelected();
                            }
                            return;
                        }
                        // A last- or fast-server request runs connectFastest only once ad settings
                        // are loaded; without them the request falls through to the checks below.
                        if ((dashboardPresenterImpl.lastServerRequested || dashboardPresenterImpl.fastServerRequested) && dashboardPresenterImpl.adSettings != null && !App.vpnSessionActive && App.connectPending) {
                            dashboardPresenterImpl.connectFastest();
                            return;
                        }
                        // connectPending survives this point only when keepConnectPending is set;
                        // that flag is cleared at the end of this branch.
                        if (!App.keepConnectPending) {
                            App.connectPending = false;
                        }
                        // With a connect still pending the selection is applied; otherwise an
                        // App-picked server found in the list, or a stored last IP found in it,
                        // returns early and skips the auto-connect and the keepConnectPending
                        // reset below.
                        if (!App.vpnSessionActive && App.connectPending) {
                            dashboardPresenterImpl.applyServerSelection(true, true);
                        } else {
                            Server server7;
                            if (App.serverPicked && (server7 = App.selectedServer) != null) {
                                if (dashboardPresenterImpl.findServerByIp(server7.getIp()) != null) {
                                    App.selectedServer.getIp();
                                    dashboardPresenterImpl.currentServer = App.selectedServer;
                                    return;
                                }
                            } else if (!TextUtils.isEmpty(dashboardPresenterImpl.lastServerIp) && dashboardPresenterImpl.findServerByIp(dashboardPresenterImpl.lastServerIp) != null) {
                                return;
                            }
                        }
                        // With a current server it may auto-connect under the same three flags
                        // that DashboardDelayedTask's default kind checks, and it clears
                        // connectPending either way; without a server a default one is selected.
                        Server server9 = dashboardPresenterImpl.currentServer;
                        if (server9 != null) {
                            server9.getIp();
                            boolean connectNow = dashboardPresenterImpl.shouldConnect;
                            if (App.connectPending && App.autoConnectRequested && connectNow && dashboardPresenterImpl.isViewAttached()) {
                                ((DashboardView) dashboardPresenterImpl.view).startConnect(dashboardPresenterImpl.shouldConnect, true);
                                dashboardPresenterImpl.shouldConnect = false;
                                App.autoConnectRequested = false;
                            }
                            App.connectPending = false;
                        } else {
                            dashboardPresenterImpl.selectDefaultServer();
                        }
                    }
                    Server server8 = dashboardPresenterImpl.currentServer;
                    if (server8 != null) {
                        server8.getIp();
                        dashboardPresenterImpl.currentServer.getName();
                    }
                    App.keepConnectPending = false;
                }
                return;
            case 5:
                dashboardPresenterImpl.handleError((Throwable) obj);
                return;
            case 6:
                Boolean bool2 = (Boolean) obj;
                // A true result means a session is already up: the server saved in settings
                // becomes current and is shown, and shouldConnect is cleared so no new connect
                // starts.
                if (bool2.booleanValue()) {
                    App.vpnSessionActive = true;
                    dashboardPresenterImpl.shouldConnect = false;
                    dashboardPresenterImpl.currentServer = dashboardPresenterImpl.settingPreferences.getConnectedServer();
                    if (dashboardPresenterImpl.isViewAttached()) {
                        ((DashboardView) dashboardPresenterImpl.view).showServer(dashboardPresenterImpl.currentServer);
                        ((DashboardView) dashboardPresenterImpl.view).showServerIp(dashboardPresenterImpl.currentServer.getIp());
                        return;
                    }
                    return;
                }
                return;
            case 7:
                Long l = (Long) obj;
                // Timer ticks are shown only while settings report a connection.
                if (dashboardPresenterImpl.settingPreferences.isConnected() && dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).showConnectionTime(l);
                    return;
                }
                return;
            case 8:
                CheckProResponse checkProResponse = (CheckProResponse) obj;
                App.processMainFlag = true;
                // processMainFlag is set for every response, before the status check; only status
                // 0 changes the view, marking it non-pro.
                if (checkProResponse.getStatus() == 0 && dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).setProStatus(Boolean.FALSE);
                    return;
                }
                return;
            case 9:
                // A false result resets the repository settings and switches the view to free
                // mode; a true result continues startup, as an error routed to kind 14 also does.
                if (!((Boolean) obj).booleanValue()) {
                    if (dashboardPresenterImpl.isViewAttached()) {
                        ((DashboardView) dashboardPresenterImpl.view).showLoading(false);
                    }
                    Repository repository2 = dashboardPresenterImpl.repository;
                    repository2.resetSettings();
                    if (dashboardPresenterImpl.isViewAttached()) {
                        ((DashboardView) dashboardPresenterImpl.view).showFreeMode();
                        return;
                    }
                    return;
                }
                dashboardPresenterImpl.continueStartup();
                return;
            case 10:
                AdSettings adSettings = (AdSettings) obj;
                dashboardPresenterImpl.adSettings = adSettings;
                Repository repository3 = dashboardPresenterImpl.repository;
                repository3.saveAdSettings(adSettings);
                // A google value of 1 turns App.useGoogle on; a value of 0 while it is on also
                // calls NetworkModule.resetApi; any other value leaves the flag unchanged.
                if (dashboardPresenterImpl.adSettings.getGoogle() == 1 && !App.useGoogle) {
                    App.useGoogle = true;
                }
                if (dashboardPresenterImpl.adSettings.getGoogle() == 0 && App.useGoogle) {
                    NetworkModule.resetApi(App.instance);
                    App.useGoogle = false;
                }
                // Ads are set up before data loads; a failure to fetch ad settings (kind 11) takes
                // the same two steps without saving anything.
                dashboardPresenterImpl.initAds();
                dashboardPresenterImpl.loadData();
                return;
            case 11:
                Throwable th2 = (Throwable) obj;
                dashboardPresenterImpl.initAds();
                dashboardPresenterImpl.loadData();
                return;
            case 12:
                dashboardPresenterImpl.handleError((Throwable) obj);
                return;
            case 13:
                List list3 = (List) obj;
                SettingPreferences settingPreferences4 = dashboardPresenterImpl.settingPreferences;
                // The FAQ list is cached as JSON together with the fetch time;
                // DashboardDelayedTask kind 7 skips fetching while key_faq is non-empty.
                String faqJson = new Gson().toJson(list3);
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences sharedPreferences2 = settingPreferences4.prefs;
                sharedPreferences2.edit().putLong("key_faq_time", currentTimeMillis).apply();
                sharedPreferences2.edit().putString("key_faq", faqJson).apply();
                return;
            case 14:
                Throwable th3 = (Throwable) obj;
                dashboardPresenterImpl.continueStartup();
                return;
            case 15:
                List list4 = (List) obj;
                if (!list4.isEmpty()) {
                    // Newest history entry first
                    list4.sort(Comparator.comparingLong(new HistoryTimeFunction()).reversed());
                    // After the descending sort, index 0 is the newest entry; clearing
                    // lastServerRequested stops kind 4 from also calling connectFastest for this
                    // request.
                    dashboardPresenterImpl.currentServer = ((HistoryItem) list4.get(0)).getServer();
                    if (dashboardPresenterImpl.isViewAttached()) {
                        ((DashboardView) dashboardPresenterImpl.view).showServer(dashboardPresenterImpl.currentServer);
                    }
                    dashboardPresenterImpl.lastServerRequested = false;
                    return;
                }
                return;
            case 16:
                List list5 = (List) obj;
                try {
                    Server server10 = dashboardPresenterImpl.currentServer;
                    if (server10 != null) {
                        // A server matches only when both its IP and its type equal those of the
                        // current server.
                        for (Server server11 : (List<Server>) list5) {
                            if (server11.getIp().equals(server10.getIp()) && server11.getType() == server10.getType()) {
                                server = server11;
                                break;
                            }
                        }
                        // When the current server is gone from the list, pickServer chooses a
                        // replacement that becomes both App.selectedServer and the presenter's
                        // server and is shown; exceptions in this branch are printed and ignored.
                        if (server == null) {
                            App.vpnConnected = false;
                            Server server12 = DashboardPresenterImpl.pickServer(list5);
                            App.selectedServer = server12;
                            dashboardPresenterImpl.currentServer = server12;
                            ((DashboardView) dashboardPresenterImpl.view).showServer(server12);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            default:
                // Any other kind, such as 17 from DashboardDelayedTask kind 1, acts as a
                // doOnSubscribe hook: the Disposable is not used and loading is shown.
                Disposable disposable = (Disposable) obj;
                if (dashboardPresenterImpl.isViewAttached()) {
                    ((DashboardView) dashboardPresenterImpl.view).showLoading(true);
                    return;
                }
                return;
        }
    }
}
