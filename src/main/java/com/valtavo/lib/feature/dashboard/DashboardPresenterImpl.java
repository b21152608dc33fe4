package com.valtavo.lib.feature.dashboard;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.ServerConfig;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.base.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The dashboard: startup checks (pro, activation, ad settings), the server list with the pending connect mode
 * (notifications, shortcuts), the server shown, and the VPN connection through {@link VpnConnector}.
 */
public class DashboardPresenterImpl extends BasePresenter<DashboardView> implements DashboardPresenter {
    /** A free session lasts an hour (the WireGuard service's default); pro users have no limit. */
    static final long FREE_SESSION_SECONDS = 3600L;
    static final long CONNECT_TIMEOUT_MS = 30000L;

    public final Repository repository;
    public final SettingPreferences settingPreferences;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final CompositeDisposable proDisposables = new CompositeDisposable();
    public Disposable connectionDisposable;
    public Disposable attemptDisposable;
    public final ServerConfig serverConfig = new ServerConfig();
    public Server currentServer;
    public List<Server> servers;
    public boolean shouldConnect;
    public String connectMode;
    public String faqLocale;
    public AdSettings adSettings;
    public String lastServerIp;
    public boolean connectRequested;
    public boolean lastServerRequested;
    public boolean fastServerRequested;
    public boolean connected;
    final VpnConnector connector;
    final Handler handler = new Handler(Looper.getMainLooper());
    final DashboardDelayedTask connectTimeout = new DashboardDelayedTask(this, 3);

    @Inject
    public DashboardPresenterImpl(Repository repository, SettingPreferences settingPreferences) {
        this.repository = repository;
        this.settingPreferences = settingPreferences;
        this.connector = VpnConnector.getInstance(settingPreferences.context);
    }

    @Override
    public void detachView() {
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        proDisposables.clear();
        super.detachView();
    }

    @Override
    public void start(String serverIp) {
        lastServerIp = serverIp;
        if (!TextUtils.isEmpty(serverIp) && App.selectedServer != null && serverIp.equals(App.selectedServer.getIp())) {
            currentServer = App.selectedServer;
        }
        connectMode = settingPreferences.prefs.getString("key_connect_mode", "");
        lastServerRequested = "last".equals(connectMode);
        fastServerRequested = "fast".equals(connectMode);
        if (!TextUtils.isEmpty(connectMode)) {
            App.connectPending = true;
        }
        faqLocale = settingPreferences.getLanguage();
        view.setProStatus(isPro());
        handler.post(new DashboardDelayedTask(this, 0));
        handler.post(new DashboardDelayedTask(this, 2));
        String proId = settingPreferences.prefs.getString("key_pro_id", "");
        if (App.adTriple != null && TextUtils.isEmpty(proId)) {
            requestPro(App.adTriple.getFirst(), Boolean.FALSE, App.adTriple.getSecond(), App.adTriple.getThird());
        }
        disposables.add(repository.checkForceKey().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new DashboardResultConsumer(this, 17))
                .subscribe(new DashboardResultConsumer(this, 9), new DashboardResultConsumer(this, 14)));
    }

    public void continueStartup() {
        loadAdSettings(true);
    }

    /** fromApi: ask the API; otherwise the saved settings do while they are fresh. */
    public void loadAdSettings(boolean fromApi) {
        Single single = fromApi ? repository.fetchAdSettings() : repository.getAdSettings();
        disposables.add(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DashboardResultConsumer(this, 10), new DashboardResultConsumer(this, 11)));
    }

    public void initAds() {
        if (!isPro()) {
            App.runWhenInitialized(() -> App.loadInterstitialAd(settingPreferences.context));
        }
    }

    public void loadData() {
        handler.post(new DashboardDelayedTask(this, 1));
    }

    public void updateState() {
        if (isViewAttached()) {
            if (connector.isConnected()) {
                connected = true;
                view.showConnectionState(connector.getTunnelName(), true, App.cancelRequested);
                watchSession();
            } else if (connector.isConnecting()) {
                view.showConnecting();
                watchAttempt(connector.pendingConnection());
            } else {
                view.showConnectionState(null, false, App.cancelRequested);
            }
        }
        disposables.add(Single.fromCallable(connector::isConnected)
                .subscribe(new DashboardResultConsumer(this, 6), new DashboardResultConsumer(this, 5)));
    }

    @Override
    public void requestConnect() {
        if (servers == null || servers.isEmpty()) {
            // Nothing to connect yet: load the servers (from the API when the last load brought none), then connect.
            connectRequested = true;
            App.connectPending = true;
            if (servers != null) {
                serverConfig.setListType(1);
            }
            handler.post(new DashboardDelayedTask(this, 4));
            return;
        }
        shouldConnect = true;
        App.connectPending = true;
        App.autoConnectRequested = true;
        handler.post(new DashboardDelayedTask(this, 10));
    }

    @Override
    public void connect() {
        if (connector.isConnecting() || connector.isConnected()) {
            return;
        }
        if (currentServer == null) {
            selectDefaultServer();
        }
        if (currentServer == null) {
            handleError(new IllegalStateException("No server to connect"));
            return;
        }
        App.cancelRequested = false;
        App.adsEnabled = false;
        App.selectedServer = currentServer;
        connected = false;
        if (isViewAttached()) {
            view.showConnecting();
        }
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
        Server server = currentServer;
        if (App.firestoreMode && TextUtils.isEmpty(server.config)) {
            // A server list from Firestore holds no configurations: the function getDynamicConfig gives the server's.
            watchAttempt(repository.fetchDynamicConfig(server.getIp()).observeOn(AndroidSchedulers.mainThread())
                    .flatMap(config -> {
                        server.config = (String) config;
                        return connectServer(server);
                    }));
        } else {
            watchAttempt(connectServer(server));
        }
    }

    Single<String> connectServer(Server server) {
        return connector.connect(settingPreferences.getProtocolPrefix(), server, isPro() ? -1L : FREE_SESSION_SECONDS);
    }

    void watchAttempt(Single<String> attempt) {
        if (attemptDisposable != null) {
            attemptDisposable.dispose();
        }
        attemptDisposable = attempt.doAfterSuccess(name -> onConnected())
                .subscribe(new DashboardResultConsumer(this, 1), new DashboardResultConsumer(this, 2));
        disposables.add(attemptDisposable);
    }

    /** The tunnel is up: follow the session time and record the connection in the history. */
    void onConnected() {
        handler.removeCallbacks(connectTimeout);
        App.vpnSessionActive = true;
        watchSession();
        if (App.cancelRequested || currentServer == null) {
            return;
        }
        disposables.add(repository.syncHistory(Collections.singletonList(new HistoryItem(currentServer, System.currentTimeMillis())))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DashboardResultConsumer(this, 0), new org.chromium.net.impl.c(18)));
    }

    void watchSession() {
        if (connectionDisposable != null) {
            disposables.remove(connectionDisposable);
        }
        connectionDisposable = connector.sessionTime().subscribe(new DashboardResultConsumer(this, 7),
                new org.chromium.net.impl.c(18), new DashboardCompletionAction(this, 1));
        disposables.add(connectionDisposable);
    }

    @Override
    public void disconnect() {
        handler.removeCallbacks(connectTimeout);
        App.connectPending = false;
        shouldConnect = false;
        connector.disconnect();
    }

    @Override
    public void cancelConnection() {
        handler.removeCallbacks(connectTimeout);
        App.connectPending = false;
        shouldConnect = false;
        connectRequested = false;
        if (attemptDisposable != null) {
            attemptDisposable.dispose(); // also an attempt still fetching its server's configuration
        }
        if (connector.isConnecting() || (App.cancelRequested && !connected && connector.isConnected())) {
            App.cancelRequested = true;
            connector.disconnect();
        }
        if (isViewAttached()) {
            view.hideProgress();
            if (!connector.isConnected()) {
                view.showConnectionState(null, false, App.cancelRequested);
            }
        }
    }

    public void handleError(Throwable throwable) {
        handler.removeCallbacks(connectTimeout);
        Log.w("DashboardPresenter", "dashboard error", throwable);
        if (!isViewAttached()) {
            return;
        }
        view.showLoading(false);
        view.hideProgress();
        if (servers == null || servers.isEmpty()) {
            view.showServersError();
        } else if (!connector.isConnected()) {
            view.showConnectionState(null, false, App.cancelRequested);
            view.showConnectionError(throwable.getMessage());
        }
    }

    public Server findServerByIp(String ip) {
        if (servers != null && ip != null) {
            for (Server server : servers) {
                if (ip.equals(server.getIp())) {
                    return server;
                }
            }
        }
        return null;
    }

    /** The server chosen before (server list, reward, last connection), as the loaded list has it, shown. */
    public void applyServerSelection(boolean fromList, boolean show) {
        Server selected = App.selectedServer != null ? App.selectedServer : currentServer != null ? currentServer : settingPreferences.getConnectedServer();
        if (selected != null && (selected = findServerByIp(selected.getIp())) != null) {
            currentServer = selected;
        }
        if (currentServer != null && isViewAttached()) {
            view.showServer(currentServer);
        }
    }

    /** The user's default server when the list has it, else the best free one. */
    public void selectDefaultServer() {
        Server preferred = settingPreferences.getDefaultServer();
        Server listed = preferred != null ? findServerByIp(preferred.getIp()) : null;
        currentServer = listed != null ? listed : pickServer(servers);
        if (currentServer != null && isViewAttached()) {
            view.showServer(currentServer);
        }
    }

    /** The first free server; the first server when none is free. */
    public static Server pickServer(List<Server> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (Server server : list) {
            if (server.getStatus() != Status.PRO) {
                return server;
            }
        }
        return list.get(0);
    }

    @Override
    public void selectServerInCountry() {
        if (currentServer == null) {
            selectDefaultServer();
        }
        List<Server> sameCountry = new ArrayList<>();
        for (Server server : servers) {
            if (TextUtils.equals(server.getCountry(), currentServer.getCountry())) {
                sameCountry.add(server);
            }
        }
        Server picked = pickServer(sameCountry);
        if (picked != null) {
            currentServer = picked;
        }
        if (isViewAttached()) {
            view.showServer(currentServer);
        }
    }

    public void connectFastest() {
        fastServerRequested = false;
        lastServerRequested = false;
        Server fastest = pickServer(servers);
        if (fastest == null) {
            cancelConnection();
            return;
        }
        currentServer = fastest;
        if (isViewAttached()) {
            view.showServer(currentServer);
            if (App.connectPending) {
                view.startConnect(true, true);
            }
        }
        shouldConnect = false;
        App.connectPending = false;
        App.autoConnectRequested = false;
    }

    public void connectSelected() {
        connectRequested = false;
        if (currentServer == null) {
            applyServerSelection(true, true);
        }
        if (currentServer == null) {
            selectDefaultServer();
        }
        if (currentServer != null && isViewAttached()) {
            view.startConnect(true, true);
        }
        App.connectPending = false;
    }

    @Override
    public void refreshServers() {
        if (currentServer != null) {
            disposables.add(repository.loadVpnConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DashboardResultConsumer(this, 16), new org.chromium.net.impl.c(18)));
        }
    }

    @Override
    public void onInterstitialClosed() {
        refreshSession();
    }

    @Override
    public void refreshSession() {
        if (connector.isConnected() && !isPro()) {
            connector.refreshSession(FREE_SESSION_SECONDS);
        }
    }

    @Override
    public void requestPro(String subscriptionId, Boolean reload, String packageName, String token) {
        proDisposables.add(repository.getPro(subscriptionId, packageName, token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProCheckConsumer(this, reload, 0), new ProCheckConsumer(this, reload, 1)));
    }

    boolean isPro() {
        return repository.getSubscriptionStatus() == 1;
    }

    @Override
    public Server getCurrentServer() {
        return currentServer;
    }

    @Override
    public boolean isConnected() {
        return connector.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return connector.isConnecting();
    }
}
