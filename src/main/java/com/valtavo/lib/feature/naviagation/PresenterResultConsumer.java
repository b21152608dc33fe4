package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.data.pojo.AdSettings;

import io.reactivex.functions.Consumer;

public final class PresenterResultConsumer implements Consumer {
    public final int mode;
    public final NavigationPresenterImpl presenter;

    public PresenterResultConsumer(NavigationPresenterImpl presenter, int mode) {
        this.mode = mode;
        this.presenter = presenter;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                // Passes the private server count to the view
                Integer num = (Integer) obj;
                NavigationPresenterImpl navigationPresenter = this.presenter;
                if (navigationPresenter.isViewAttached()) {
                    // Updates the view with the private servers count
                    ((NavigationView) navigationPresenter.view).onPrivateServersCount(num);
                    return;
                }
                return;
            case 1:
                // Passes the private server count to the view
                Integer num2 = (Integer) obj;
                NavigationPresenterImpl navigationPresenter2 = this.presenter;
                if (navigationPresenter2.isViewAttached()) {
                    // Updates the view with the private servers count
                    ((NavigationView) navigationPresenter2.view).onPrivateServersCount(num2);
                    return;
                }
                return;
            default:
                // Default case, takes the ad settings and calls a method in the presenter
                AdSettings adSettings = (AdSettings) obj;
                this.presenter.onAdSettingsLoaded();
                return;
        }
    }
}
