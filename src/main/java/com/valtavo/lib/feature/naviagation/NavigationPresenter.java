package com.valtavo.lib.feature.naviagation;

public interface NavigationPresenter {
    void attachView(NavigationView view);

    void detachView();

    void onViewResumed(NavigationView view);

    void handleAction(String action);

    void loadPrivateServersCount();

    void onServerListClick();

    void onHistoryClick();

    void onRemoveAdClick();

    void onSettingsClick();

    void onHomeClick();

    void onFilterClick();

    void onFaqClick();

    void onLogoClick();

    void onDiagnosticsClick();

    void onRateClick();

    void onContactClick();

    void activateCode(String code);

    void onCodeActivationClick();

    void openCodeActivation();

    void onActionButtonClick();
}
