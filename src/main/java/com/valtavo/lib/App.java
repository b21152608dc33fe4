package com.valtavo.lib;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.OnAdapterInitializationCompleteListener;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.gson.Gson;
import com.valtavo.lib.analytics.FirebaseAnalyticsHelper;
import com.valtavo.lib.consent.ConsentModeHelper;
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.injection.DaggerAppComponent;

import java.util.ArrayList;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import kotlin.Triple;

public class App extends Application implements HasActivityInjector {

    /** Notified by {@link #requestRewardedAd} when the rewarded ad is ready (or could not be loaded). */
    public interface OnRewardedAdLoadedCallback {
        default void onRewardedAdLoaded() {
        }

        default void onRewardedAdFailedToLoad() {
        }
    }

    public static App instance;

    // Backend and keys
    public static boolean firestoreMode;            // talk to the Firestore backend instead of the REST API
    public static boolean useGoogle;                // AdSettings.google == 1: Google (App Check) mode
    public static byte[] forceKey;                  // the app id used as request key, UTF-8
    public static String appName;                   // backend app key ("<app>-settings", "stat/<app>", ...)
    public static String versionName;               // version name of the installed app
    public static boolean retryAttempted;
    public static boolean settingsReloaded;

    // Start and screens
    public static String statusMessage = "";
    public static boolean launchTracked;            // the navigation screen was opened in this process
    public static boolean splashCreated;
    public static boolean splashShown;
    public static boolean notificationsReady;
    public static NavigationActivity navigationActivity;
    public static String lastScreen;                // FAQ, SETTINGS, CONNECTION, ...
    public static boolean appInForeground;
    public static boolean resumedFromBackground;
    public static boolean isFreshStart;
    public static boolean isDefaultScreen;
    public static int serverFilterRadioId;          // id of the last checked server filter radio

    // Purchases
    public static String sdkBuildTag;               // pro id of the purchase
    public static Triple<String, String, String> adTriple; // subscription id, package name, purchase token
    public static String currentTheme;              // details of the product shown on the remove-ad screen

    // Connection
    public static Server selectedServer;
    public static String vpnStatusText = "";        // ip of the server unlocked by a rewarded ad
    public static boolean adsEnabled;               // a reward-unlocked server waits to be connected
    public static String buildHash;                 // one-shot reward verification token
    public static boolean vpnSessionActive;         // the VPN is connected
    public static boolean vpnConnected;
    public static boolean serverPicked;             // a server was picked in the server list
    public static boolean cancelRequested;          // the pending connection is to be cancelled
    public static boolean autoConnectRequested;     // from a shortcut or the notification
    public static boolean connectPending;           // connect as soon as the servers are loaded
    public static boolean resetServerRequested;     // go back to the default server when the list loads
    public static boolean keepConnectPending;       // keep connectPending past one list load
    public static boolean processMainFlag;          // the pro status check finished

    // Ads
    public static long lastPauseTime;               // when the last full-screen ad was shown
    public static int rewardedRetryCount;
    public static String rewardedAdId;
    public static RewardedAd rewardedAd;
    public static InterstitialAd interstitialAd;
    public static InterstitialAd interstitialAdSecondary;
    public static NativeAd nativeAd;
    static boolean adsInitialized;
    static boolean adsInitStarted;
    static final ArrayList<Runnable> initRunnables = new ArrayList<>();

    public AppOpenManager appOpenManager;

    @Inject
    DispatchingAndroidInjector<Activity> activityInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DaggerAppComponent.builder().application(this).build().inject(this);
        GoogleMobileAdsConsentManager.appContext = this;
        ConsentModeHelper.appContext = this;
        ConsentModeHelper.settingPreferences = new SettingPreferences(this, new Gson());
        FirebaseAnalyticsHelper.contextRef.set(this);
        appName = "valtavo";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        rewardedAdId = getString(R.string.rewarded_1);
        appOpenManager = new AppOpenManager(this);
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    public static boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) instance.getSystemService(Context.UI_MODE_SERVICE);
        return (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /** Initialises the ads SDK once; when done, loads the app-open ad and runs what waited for it. */
    public static void initMobileAds(Activity activity) {
        if (adsInitStarted) {
            return;
        }
        adsInitStarted = true;
        MobileAds.initialize(activity.getApplicationContext(),
                new InitializationConfig.Builder(activity.getString(R.string.admob_app_id)).build(),
                new AdsCallback(0, null));
    }

    public static void runWhenInitialized(Runnable runnable) {
        if (adsInitialized) {
            runnable.run();
        } else {
            initRunnables.add(runnable);
        }
    }

    public static void loadInterstitialAd(Context context) {
        if (interstitialAd == null) {
            InterstitialAd.load(new AdRequest.Builder(context.getString(R.string.interstitial_test)).build(), new AdsCallback(1, null));
        }
    }

    public static void loadSecondInterstitialAd(Context context) {
        if (interstitialAdSecondary == null) {
            InterstitialAd.load(new AdRequest.Builder(context.getString(R.string.interstitial_test)).build(), new AdsCallback(2, null));
        }
    }

    public static void loadRewardedAd(Activity activity) {
        requestRewardedAd(activity, null);
    }

    /** Loads the rewarded ad unless one is ready, then tells the callback. */
    public static void requestRewardedAd(Activity activity, OnRewardedAdLoadedCallback callback) {
        if (rewardedAd != null) {
            if (callback != null) {
                callback.onRewardedAdLoaded();
            }
            return;
        }
        RewardedAd.load(new AdRequest.Builder(activity.getString(R.string.rewarded_1)).build(), new AdsCallback(3, callback));
    }

    /** Ads SDK results: 0 initialisation done, 1 interstitial, 2 second interstitial, 3 rewarded ad loaded. */
    static final class AdsCallback implements OnAdapterInitializationCompleteListener, AdLoadCallback {
        final int mode;
        final OnRewardedAdLoadedCallback callback;

        AdsCallback(int mode, OnRewardedAdLoadedCallback callback) {
            this.mode = mode;
            this.callback = callback;
        }

        @Override
        public void onAdapterInitializationComplete(InitializationStatus status) {
            adsInitialized = true;
            instance.appOpenManager.loadAd();
            ArrayList<Runnable> waiting = new ArrayList<>(initRunnables);
            initRunnables.clear();
            for (Runnable runnable : waiting) {
                runnable.run();
            }
        }

        @Override
        public void onAdLoaded(Object ad) {
            switch (mode) {
                case 1:
                    interstitialAd = (InterstitialAd) ad;
                    return;
                case 2:
                    interstitialAdSecondary = (InterstitialAd) ad;
                    return;
                default:
                    rewardedAd = (RewardedAd) ad;
                    if (callback != null) {
                        callback.onRewardedAdLoaded();
                    }
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            if (callback != null) {
                callback.onRewardedAdFailedToLoad();
            }
        }
    }
}
