package com.valtavo.lib.feature.serverlist;

import android.text.TextUtils;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.base.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class ServerListPresenterImpl extends BasePresenter<ServerListView> implements ServerListPresenter {
    public final Repository repository;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public List<Server> servers;
    public Boolean pingCompleted = Boolean.FALSE;
    /** The service the list is narrowed to ("" = none). */
    public String selectedService = "";
    public Filter filter = Filter.ALL;
    public boolean freeOnly;

    @Inject
    public ServerListPresenterImpl(Repository repository) {
        this.repository = repository;
    }

    @Override
    public void loadServers(boolean freeOnly) {
        this.freeOnly = freeOnly;
        disposables.add(repository.loadServerList(false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new ServerListResultConsumer(this, 0))
                .subscribe(new ServerListResultConsumer(this, 1), new ServerListResultConsumer(this, 2)));
    }

    @Override
    public void reloadServers() {
        disposables.add(repository.observeServers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerListResultConsumer(this, 3), new ServerListResultConsumer(this, 4)));
    }

    @Override
    public void setFilter(Filter filter) {
        this.filter = filter;
        updateServerList(false, false);
    }

    @Override
    public void selectService(String service) {
        selectedService = service == null ? "" : service;
        updateServerList(false, false);
    }

    @Override
    public boolean isPro() {
        return repository.getSubscriptionStatus() == 1;
    }

    @Override
    public void detachView() {
        disposables.clear();
        super.detachView();
    }

    /** Filters the loaded servers for the view; a fresh list (needPing) also fills the services row and is pinged. */
    public void updateServerList(boolean needPing, boolean pinged) {
        if (servers == null || !isViewAttached()) {
            return;
        }
        ArrayList<Server> list = new ArrayList<>(servers);
        if (freeOnly || filter == Filter.FREE) {
            list.removeIf(new ServerFilterPredicate(1));
        }
        if (filter == Filter.PRO) {
            list.removeIf(new ServerFilterPredicate(0));
        }
        if (!TextUtils.isEmpty(selectedService)) {
            list.removeIf(new ServerNotInServiceFilter(this));
        }
        boolean byPing = filter == Filter.FAST;
        if (byPing && (pinged || pingCompleted)) {
            list.sort(Comparator.comparingLong(Server::getPing));
        }
        if (needPing) {
            ArrayList<String> services = new ArrayList<>();
            for (Server server : servers) {
                if (server.getServices() == null) {
                    continue;
                }
                for (String service : server.getServices()) {
                    if (!services.contains(service)) {
                        services.add(service);
                    }
                }
            }
            view.showServices(services);
        }
        view.showServers(list, byPing);
        if (needPing) {
            new Thread(new ServerListUpdateRunnable(this, new ArrayList<>(servers))).start();
        }
    }
}
