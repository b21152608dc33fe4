package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.base.BasePresenter;

import java.util.Arrays;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class NavigationPresenterImpl extends BasePresenter<NavigationView> implements NavigationPresenter {
    public final Repository repository;
    public final SettingPreferences settingPreferences;
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();
    public boolean timeoutRetried;

    @Inject
    public NavigationPresenterImpl(Repository repository, SettingPreferences settingPreferences) {
        this.repository = repository;
        this.settingPreferences = settingPreferences;
    }

    @Override
    public void detachView() {
        super.detachView();
        compositeDisposable.clear();
    }

    @Override
    public void onViewResumed(NavigationView view) {
        attachView(view);
        compositeDisposable.add(repository.getAdSettings().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PresenterResultConsumer(this, 2), new ServerListOperators(7)));
    }

    public void onAdSettingsLoaded() {
        if (isViewAttached()) {
            view.dismissLoading();
        }
    }

    // A launch or notification action ("fast", "country", "default", "last") is kept as the pending connect mode
    // that the dashboard carries out once it has loaded the servers; the splash also hands in other intent actions
    @Override
    public void handleAction(String action) {
        if (!Arrays.asList("fast", "country", "default", "last").contains(action)) {
            return;
        }
        settingPreferences.setConnectMode(action);
        if (isViewAttached()) {
            view.scheduleDelayedAction();
        }
    }

    // Counts the private (non-free) servers offered with an activation code
    @Override
    public void loadPrivateServersCount() {
        compositeDisposable.add(repository.observeServers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new ServerListOperators(4)).map(new org.chromium.net.impl.c(23)).filter(new ServerListOperators(5))
                .subscribe(new PresenterResultConsumer(this, 1), new ServerListOperators(6)));
    }

    @Override
    public void activateCode(String code) {
        if (!isViewAttached()) {
            return;
        }
        view.showProgress(true);
        compositeDisposable.add(repository.activateCode(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CodeActivationConsumer(0, this, code), new CodeActivationConsumer(1, this, code)));
    }

    @Override
    public void onServerListClick() {
        if (isViewAttached()) view.openServerList();
    }

    @Override
    public void onHistoryClick() {
        if (isViewAttached()) view.showHistory();
    }

    @Override
    public void onRemoveAdClick() {
        if (isViewAttached()) view.showRemoveAd();
    }

    @Override
    public void onSettingsClick() {
        if (isViewAttached()) view.showSettings();
    }

    @Override
    public void onHomeClick() {
        if (isViewAttached()) view.showConnection();
    }

    @Override
    public void onFilterClick() {
        if (isViewAttached()) view.showFilter();
    }

    @Override
    public void onFaqClick() {
        if (isViewAttached()) view.showFaq();
    }

    @Override
    public void onLogoClick() {
        if (isViewAttached()) view.shareApp();
    }

    @Override
    public void onDiagnosticsClick() {
        if (isViewAttached()) view.showDiagnostics();
    }

    @Override
    public void onRateClick() {
        if (isViewAttached()) view.showSupportUsDialog();
    }

    @Override
    public void onContactClick() {
        if (isViewAttached()) view.sendFeedbackEmail();
    }

    @Override
    public void onCodeActivationClick() {
        if (isViewAttached()) view.showCodeActivationDialog();
    }

    @Override
    public void openCodeActivation() {
        if (isViewAttached()) view.showCodeActivationDialog();
    }

    // The action button of the server list (landscape search panel) reloads the servers
    @Override
    public void onActionButtonClick() {
        if (isViewAttached()) view.refreshServerList();
    }
}
