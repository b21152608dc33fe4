package com.valtavo.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd;
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;

/** Keeps an app-open ad loaded and shows it over the current activity. */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, AdLoadCallback<AppOpenAd> {

    /** Called when the app-open ad is closed, or when none could be shown. */
    public interface AdDismissListener {
        void onAdDismissed();
    }

    private final App app;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;
    private boolean showingAd;
    private boolean skipNext;

    public AppOpenManager(App app) {
        this.app = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public void loadAd() {
        if (appOpenAd == null) {
            AppOpenAd.load(new AdRequest.Builder(app.getString(R.string.app_open_test)).build(), this);
        }
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        appOpenAd = ad;
    }

    public void showAd() {
        showAd(currentActivity, null);
    }

    public void showAd(Activity activity, final AdDismissListener listener) {
        AppOpenAd ad = appOpenAd;
        if (skipNext || showingAd || ad == null || activity == null) {
            skipNext = false;
            if (!showingAd) {
                loadAd();
            }
            if (listener != null) {
                listener.onAdDismissed();
            }
            return;
        }
        appOpenAd = null;
        showingAd = true;
        ad.setAdEventCallback(new AppOpenAdEventCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                App.lastPauseTime = System.currentTimeMillis();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                finish(listener);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
                finish(listener);
            }
        });
        ad.show(activity);
    }

    void finish(final AdDismissListener listener) {
        showingAd = false;
        loadAd();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onAdDismissed);
        }
    }

    /** The next show request (e.g. after the navigation screen restarted itself) shows nothing. */
    public void skipNextAd() {
        skipNext = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
