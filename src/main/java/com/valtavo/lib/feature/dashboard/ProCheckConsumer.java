/*
 * One class serves three dashboard callbacks, picked by kind and by the target's type. With kind
 * 0, accept handles a pro response: it stores the pro id in App.sdkBuildTag and in preferences,
 * then reloads data only if flag is true. Any other kind handles a failure. For accept, target
 * must be a DashboardPresenterImpl, and for onCheckAgain a DashboardFragment, or the casts throw.
 */
package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.GetProResponse;
import com.valtavo.lib.dialog.ErrorProDialog;
import com.valtavo.lib.feature.base.BasePresenter;

import io.reactivex.functions.Consumer;

import retrofit2.HttpException;

public final class ProCheckConsumer implements Consumer, ErrorProDialog.CheckAgainListener {
    /**
     * Chooses the accept branch: 0 casts the value to GetProResponse, anything else casts it to
     * Throwable.
     */
    public final int kind;
    public final Object target;
    public final Boolean flag;

    public ProCheckConsumer(Object obj, Boolean bool, int i) {
        this.kind = i;
        this.target = obj;
        this.flag = bool;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                DashboardPresenterImpl dashboardPresenterImpl = (DashboardPresenterImpl) this.target;
                Boolean bool = this.flag;
                GetProResponse getProResponse = (GetProResponse) obj;
                App.sdkBuildTag = getProResponse.getProId();
                SettingPreferences settingPreferences = dashboardPresenterImpl.settingPreferences;
                String proId = getProResponse.getProId();
                settingPreferences.prefs.edit().putString("key_pro_id", proId).apply();
                if (bool.booleanValue()) {
                    dashboardPresenterImpl.loadData();
                    return;
                }
                return;
            default:
                BasePresenter basePresenter = (DashboardPresenterImpl) this.target;
                Throwable th = (Throwable) obj;
                // Only an HTTP 403 shows the pro error; other HTTP codes and non-HTTP failures are
                // dropped silently.
                if ((th instanceof HttpException) && ((HttpException) th).code() == 403) {
                    ((DashboardView) basePresenter.view).showProError(this.flag);
                    return;
                }
                return;
        }
    }

    /**
     * Re-requests the pro check with the three values held in App.adTriple, passing the same flag
     * on.
     */
    @Override // com.valtavo.lib.dialog.ErrorProDialog.CheckAgainListener
    public void onCheckAgain() {
        ((DashboardFragment) this.target).presenter.requestPro((String) App.adTriple.getFirst(), this.flag, (String) App.adTriple.getSecond(), (String) App.adTriple.getThird());
    }
}
