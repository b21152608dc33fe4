package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.feature.base.BaseView;

public interface NavigationView extends BaseView {
    void handleRemoveAdClick();

    void sendFeedbackEmail();

    void showFaq();

    void showSettings();

    void showConnection();

    void showFilter();

    void showSupportUsDialog();

    void showHistory();

    void showRemoveAd();

    void openServerList();

    void showDiagnostics();

    void showCodeActivationDialog();

    void refreshDashboard();

    void refreshServerList();

    void onPrivateServersCount(int value);

    void onActivationResponse(CodeActivationResponse response);

    void onActivationError(Throwable throwable);

    void dismissLoading();

    void shareApp();

    void showProgress(boolean isStart);

    void scheduleDelayedAction();

    void initApiService();
}
