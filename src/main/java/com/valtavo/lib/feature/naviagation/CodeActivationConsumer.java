/*
 * Turns one activation-code request outcome into presenter, view and repository updates, and also
 * reacts to an app-open ad being dismissed. The meaning of the two untyped fields depends on the
 * caller: accept reads them as a presenter and the activation code, while onAdDismissed reads them
 * as an activity and a Bundle. In accept, mode 0 handles a successful response and starts a
 * server-list subscription. Any other mode handles a failure and uses the presenter's
 * timeoutRetried flag to allow one retry after a socket timeout.
 */
package com.valtavo.lib.feature.naviagation;

import android.os.Bundle;

import com.valtavo.lib.AppOpenManager;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.repo.Repository;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableCreate;
import io.reactivex.internal.operators.flowable.FlowableFilter;
import io.reactivex.internal.operators.flowable.FlowableMap;
import io.reactivex.internal.operators.flowable.FlowableObserveOn;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;
import io.reactivex.internal.subscribers.LambdaSubscriber;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

public final class CodeActivationConsumer implements Consumer, AppOpenManager.AdDismissListener {
    /**
     * Selects the branch in accept: 0 takes the success path and every other value takes the error
     * path; onAdDismissed ignores it.
     */
    public final int mode;
    /**
     * Both fields are cast at use, so pairing them with the wrong role fails with a
     * ClassCastException at the cast rather than at construction.
     */
    public final Object first;
    public final Object second;

    public CodeActivationConsumer(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    // Interface method from AppOpenManager.AdDismissListener
    @Override // com.valtavo.lib.AppOpenManager.AdDismissListener
    public void onAdDismissed() {
        // Check if we should show the startup screen based on the bundle value
        NavigationActivity navigationActivity = (NavigationActivity) this.first;
        Bundle bundle = (Bundle) this.second;
        int i = NavigationActivity.defaultValue;
        // A non-null Bundle leaves the current screen untouched; only a missing Bundle leads to
        // the startup screen.
        if (bundle == null) {
            navigationActivity.showStartupScreen();
        }
    }

    // Interface method from the Consumer interface
    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                // Handle successful code activation response
                NavigationPresenterImpl navigationPresenter = (NavigationPresenterImpl) this.first;
                String str = (String) this.second;
                CodeActivationResponse codeActivationResponse = (CodeActivationResponse) obj;
                Repository repository = navigationPresenter.repository;
                // If the view detached before the result arrived, the response is dropped: nothing
                // is saved and no server subscription is started.
                if (navigationPresenter.isViewAttached()) {
                    // Update the UI to show the activation result
                    ((NavigationView) navigationPresenter.view).showProgress(false);
                    ((NavigationView) navigationPresenter.view).onActivationResponse(codeActivationResponse);
                    repository.saveActivation(str, codeActivationResponse);  // Save the activation details in the repository

                    CompositeDisposable compositeDisposable = navigationPresenter.compositeDisposable;
                    Flowable c = repository.observeServers();
                    Scheduler scheduler = Schedulers.io();
                    ObjectHelper.requireNonNull(scheduler, "scheduler is null");
                    // The last argument is false only for create-based sources, so their upstream
                    // requests are not rescheduled onto the io thread.
                    FlowableSubscribeOn subscribeOn = new FlowableSubscribeOn(c, scheduler, !(c instanceof FlowableCreate));
                    Scheduler mainThread = AndroidSchedulers.mainThread();
                    int bufferSize = Flowable.bufferSize();
                    // Throws if the buffer size is not positive, before observeOn uses it as its
                    // prefetch.
                    ObjectHelper.verifyPositive(bufferSize, "bufferSize");

                    // Process the server list and apply transformations
                    Flowable b = subscribeOn.observeOn(mainThread, false, bufferSize).flatMap(new ServerListOperators(8));
                    org.chromium.net.impl.c cVar = new org.chromium.net.impl.c(23);
                    ServerListOperators serverListOperators = new ServerListOperators(0);
                    PresenterResultConsumer presenterResultConsumer = new PresenterResultConsumer(navigationPresenter, 0);
                    ServerListOperators serverListOperators2 = new ServerListOperators(1);

                    // Chain order: subscribe on io, deliver on the main thread, flatMap, map, then
                    // filter; items that pass go to PresenterResultConsumer and errors go to
                    // serverListOperators2.
                    Flowable filteredFlowable = new FlowableFilter(new FlowableMap(b, cVar), serverListOperators);
                    io.reactivex.disposables.Disposable subscriber = filteredFlowable.subscribe(presenterResultConsumer, serverListOperators2);
                    // Registering the subscription in the presenter's composite means disposing
                    // that composite also cancels the server stream.
                    compositeDisposable.add(subscriber);
                }
                return;
            default:
                // Handle the error from code activation
                NavigationPresenterImpl navigationPresenter2 = (NavigationPresenterImpl) this.first;
                String str2 = (String) this.second;
                Throwable th = (Throwable) obj;
                if (navigationPresenter2.isViewAttached()) {
                    ((NavigationView) navigationPresenter2.view).showProgress(false);
                    // On the first SocketTimeoutException, re-initialize and retry once
                    if (th instanceof SocketTimeoutException) {
                        // Allows one retry per run of timeouts; for example, a first timeout sets
                        // the flag, reinitialises the API service and re-requests the same code,
                        // and a second consecutive timeout clears the flag and reports the error.
                        if (!navigationPresenter2.timeoutRetried) {
                            navigationPresenter2.timeoutRetried = true;
                            ((NavigationView) navigationPresenter2.view).initApiService();
                            navigationPresenter2.activateCode(str2);
                            return;
                        }
                        navigationPresenter2.timeoutRetried = false;
                        ((NavigationView) navigationPresenter2.view).onActivationError(th);
                        navigationPresenter2.repository.handleActivationError(str2, th);  // Handle activation error
                        return;
                    }
                    // Non-timeout errors also clear the flag, so a later timeout gets its own
                    // single retry.
                    navigationPresenter2.timeoutRetried = false;
                    ((NavigationView) navigationPresenter2.view).onActivationError(th);
                    navigationPresenter2.repository.handleActivationError(str2, th);  // Handle activation error
                }
                return;
        }
    }
}
