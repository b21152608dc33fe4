package com.valtavo.lib.data.repo;

import ads_mobile_sdk.mv3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import callbacks.AppCheckTokenRefresh;
import callbacks.AppIdErrorToast;
import callbacks.FirestoreServersErrorLogger;
import callbacks.ForcedServerReload;
import callbacks.HistoryInsertCallable;
import callbacks.RepoCallback;
import callbacks.RepoMapper;
import callbacks.ServerListSaver;
import callbacks.ServerReloadCheck;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.BuildConfig;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.api.ApiMainService;
import com.valtavo.lib.data.api.ApiService;
import com.valtavo.lib.data.firestore.FirestoreDataSource;
import com.valtavo.lib.data.local.HistoryDao;
import com.valtavo.lib.data.local.VpnDao;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.pojo.ErrorResponse;
import com.valtavo.lib.data.pojo.GetProRequest;
import com.valtavo.lib.data.pojo.ReserveUrls;
import com.valtavo.lib.injection.NetworkModule;
import com.valtavo.lib.pem.PemHeader;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.completable.CompletableCreate;
import io.reactivex.internal.operators.completable.CompletableOnErrorComplete;
import io.reactivex.internal.operators.flowable.FlowableFromCallable;
import io.reactivex.internal.operators.flowable.FlowableMap;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;
import io.reactivex.internal.operators.single.SingleDoOnError;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleOnErrorReturn;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.subscribers.LambdaSubscriber;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.chromium.net.impl.c;

import relay.ShortcodeLookup;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RepositoryImpl implements Repository{

    public final Context context;
    public final VpnDao vpnDao;
    public ApiService apiService;
    public final Preferences preferences;
    public final OkHttpClient okHttpClient;
    public final HistoryDao historyDao;
    public final SettingPreferences settingPreferences;

    public ApiMainService apiMainService;

    public volatile FirestoreDataSource firestoreDataSource;

    public int reserveIndex;
    public int buildReserveIndex;
    public boolean manualUrlSet = false;


    public RepositoryImpl(Context context, ApiService apiService, VpnDao vpnDao, HistoryDao historyDao, Preferences preferences, OkHttpClient okHttpClient) {
        this.context = context;
        this.apiService = apiService;
        this.vpnDao = vpnDao;

        this.historyDao = historyDao;

        this.preferences = preferences;
        this.okHttpClient = okHttpClient;
        this.settingPreferences = new SettingPreferences(context, new Gson());
        reserveIndex = 0;
        buildReserveIndex = 0;
    }

    public static String joinUrls(ArrayList list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append((String) list.get(i));
            if (i < list.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    @Override
    public void updateBaseUrl(String url) {
        if (manualUrlSet) return;
        saveLastUrl(url);
    }

    @Override
    public String getBaseUrl() {
        SharedPreferences sharedPreferences = preferences.sharedPreferences;
        long timeMillis = sharedPreferences.getLong("key_last_url_time", 0L);
        Date now = Calendar.getInstance().getTime();
        Date prev = new Date(timeMillis);
        long diff = (now.getTime() - prev.getTime()) / (1000 * 60 * 60 * 24);
        if (diff >= 30) {
            String s = preferences.getLastUrl();
            sharedPreferences.edit().putLong("key_last_url_time", System.currentTimeMillis()).commit();
            if (!sharedPreferences.getString("key_reserve_urls", "").contains(s)) {
                String r = Preferences.DEFAULT_URL;
                saveLastUrl(r);
                return r;
            }
        }
        return preferences.getLastUrl();
    }

    @Override
    public Single getServers(String lang) {

        return fetchServers(0, lang);

    }

    @Override
    public void saveServers(List servers) {
        Flowable source = Flowable.fromIterable(servers);
        Scheduler scheduler = Schedulers.io();
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        Flowable flowable = new FlowableSubscribeOn<>(source, scheduler, true);
        RepoCallback saver = new RepoCallback(this, 1);
        flowable.subscribe(new LambdaSubscriber<>(saver, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE));
    }

    @Override
    public Flowable observeServers() {
        String lang = settingPreferences.getLanguage();
        preferences.sharedPreferences.edit().putLong("key_last_load_time".concat(lang), 0L).apply();
        ForcedServerReload callable = new ForcedServerReload(1);
        return new FlowableFromCallable<>(callable).flatMap(new RepoCallback(this, 2));
    }

    @Override
    public SingleResumeNext getAppConfig() {
        Single single = apiService.getAppConfig();
        RepoCallback retry = new RepoCallback(this, 4);
        return new SingleResumeNext<>(single, retry);
    }

    @Override
    public SingleResumeNext getFaq(String lang) {
        if (App.firestoreMode) {
            FirestoreDataSource fsds = getFirestore();
            Single base = fsds.getFaq(lang, false);
            ShortcodeLookup fallback = new ShortcodeLookup(fsds, lang, 4);
            return new SingleResumeNext<>(base, fallback);
        }

        if (App.useGoogle) {
            refreshAppCheckToken(false).subscribe();
        }
        Single single = apiService.getFaq(App.appName + "/faq/" + lang.toLowerCase());
        RepoCallback retry = new RepoCallback(this, 5);
        return new SingleResumeNext<>(single, retry);
    }



    @Override
    public SingleResumeNext getPro(String subscriptionId, String packageName, String token) {
        GetProRequest request = new GetProRequest();
        request.setSubscriptionId(subscriptionId);
        request.setPackageName(packageName);
        request.setToken(token);

        Single single = apiService.getPro(request);
        mv3 retry = new mv3(17, this, request);
        return new SingleResumeNext<>(single, retry);
    }

    @Override
    public Flowable loadServerList(boolean forceReload) {
        ServerReloadCheck callable = new ServerReloadCheck(this, forceReload);
        return new FlowableFromCallable<>(callable).flatMap(new RepoCallback(this, 6));
    }


    @Override
    public Single loadHistory() {
        return historyDao.getHistory();
    }

    @Override
    public void saveLastUrl(String url) {
        long currentTimeMillis = System.currentTimeMillis();
        preferences.sharedPreferences.edit().putLong("key_last_url_time", currentTimeMillis).commit();
        preferences.sharedPreferences.edit().putString("key_last_url", url).commit();
    }

    @Override
    public Single activateCode(final String code) {
        if (App.firestoreMode) {
            return getFirestore().activateCode(code, false);
        }
        return apiService.activateCode(code);
    }

    @Override
    public void saveActivation(String code, CodeActivationResponse r) {
        App.forceKey = r.getAppId().getBytes(StandardCharsets.UTF_8);
        settingPreferences.setActivationCode(code);
        settingPreferences.setAppId(r.getAppId());
        long activeSeconds = r.getActiveSeconds();
        settingPreferences.sharedPreferences.edit().putLong("key_ex_time", activeSeconds * 1000L + System.currentTimeMillis()).apply();
        settingPreferences.sharedPreferences.edit().putLong("key_last_activation", System.currentTimeMillis()).apply();
        setSubscriptionStatus(1);
    }

    @Override
    public Single fetchAdSettings() {
        if (App.firestoreMode) {
            String documentId = FirestoreDataSource.getDocumentId(App.appName);
            Single single = getFirestore().getAdSettings(documentId, false);
            c onSuccess = new c(21);
            return new SingleDoOnSuccess<>(single, onSuccess);
        }

        Single single = apiService.getAdSettings(App.appName.concat("-settings"));
        RepoCallback onError = new RepoCallback(this, 8);
        SingleDoOnError withErrorHandler = new SingleDoOnError<>(single, onError);
        RepoCallback fallback = new RepoCallback(this, 0);
        return new SingleOnErrorReturn<>(withErrorHandler, fallback, null);
    }

    @Override
    public void saveAdSettings(AdSettings settings) {
        Gson gson = new Gson();
        SettingPreferences settingPreferences = new SettingPreferences(context, gson);
        settingPreferences.saveAdSettings(settings);
    }

    @Override
    public Single getAdSettings() {
        if (App.firestoreMode) {
            String documentId = FirestoreDataSource.getDocumentId(App.appName);
            Single single = getFirestore().getAdSettings(documentId, false);
            c onSuccess = new c(20);
            return new SingleDoOnSuccess<>(single, onSuccess);
        }

        Gson gson = new Gson();
        SettingPreferences settingPreferences = new SettingPreferences(context, gson);
        if (settingPreferences.getAdSettings() != null
                && System.currentTimeMillis() - settingPreferences.sharedPreferences.getLong("key_last_update", 0L) < 60000L) {
            return Single.just(settingPreferences.getAdSettings());
        }
        if (settingPreferences.getAdSettings() != null && App.appInForeground) {
            return Single.just(settingPreferences.getAdSettings());
        }
        Single single = apiService.getAdSettings(App.appName.concat("-settings"));
        RepoCallback retry = new RepoCallback(this, 7);
        return new SingleResumeNext<>(single, retry);
    }

    @Override
    public void clearPreferences() {
        settingPreferences.sharedPreferences.edit().clear().apply();
        preferences.sharedPreferences.edit().clear().apply();
    }


    @Override
    public void resetSettings() {
        settingPreferences.setAppId("");
        settingPreferences.setActivationCode("");
        setSubscriptionStatus(0);
    }


    @Override
    public void signOut() {
        FirestoreDataSource fs = firestoreDataSource;
        if (fs != null) {
            synchronized (fs.lock) {
                fs.cachedAuth = null;
            }
            FirebaseAuth auth = fs.auth;
            if (auth != null) {
                try {
                    auth.signOut();
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    public Single loadVpnConfig() {
        String lang = settingPreferences.getLanguage();
        return vpnDao.getServers(lang);
    }

    @Override
    public Single fetchDynamicConfig(String ip) {
        return getFirestore().fetchDynamicConfig(ip);
    }

    @Override
    public void setApiService(ApiService newApiService) {
        this.apiService = newApiService;
        this.reserveIndex = 0;
        this.buildReserveIndex = 0;
    }


    @Override
    public void handleActivationError(String code, Throwable t) {
        settingPreferences.setActivationCode(code);
        settingPreferences.setAppId("");
        setSubscriptionStatus(0);
        if (!(t instanceof HttpException)) return;
        int statusCode = ((HttpException) t).code();
        if (statusCode == 500) {
            settingPreferences.setActivationCode("");
        }
    }

    @Override
    public Single checkForceKey() {
        if (App.firestoreMode) {
            String forceKey = settingPreferences.sharedPreferences.getString("key_force_key", "");
            if (forceKey != null && !forceKey.isEmpty()) {
                FirestoreDataSource source = getFirestore();
                Single lookup;
                if (source.firestore == null) {
                    lookup = Single.error(FirestoreDataSource.notInitializedError());
                } else if (TextUtils.isEmpty(forceKey)) {
                    lookup = Single.error(new IllegalArgumentException("empty appId"));
                } else {
                    Single signIn = source.signIn();
                    ShortcodeLookup query = new ShortcodeLookup(source, forceKey, 1);
                    Single flatMap = new SingleFlatMap<>(signIn, query);
                    TimeUnit unit = TimeUnit.SECONDS;
                    lookup = flatMap.timeout(15L, unit);
                }
                c mapper = new c(16);
                SingleMap map = new SingleMap<>(lookup, mapper);
                c fallback = new c(17);
                return new SingleOnErrorReturn<>(map, fallback, null);
            }
            return Single.just(Boolean.TRUE);
        }
        return Single.just(Boolean.TRUE);
    }

    @Override
    public Single fetchServers(int source, String lang) {
        if (App.firestoreMode && source == 1) {
            String pfx = settingPreferences.getProtocolPrefix();
            String type = "";
            if ("ss_".equals(pfx)) {
                type = "SS";
            } else if ("wg_".equals(pfx)) {
                type = "WG";
            } else {
                type = "OVPN";
            }

            Single single = getFirestore().getServers(type, lang, false);
            c onSuccess = new c(12);
            SingleDoOnSuccess success = new SingleDoOnSuccess<>(single, onSuccess);
            FirestoreServersErrorLogger onError = new FirestoreServersErrorLogger(lang, 8);
            return new SingleDoOnError<>(success, onError);
        }
        if (App.firestoreMode) {
            settingPreferences.getProtocolPrefix();
            Single single = getFirestore().getServersByLang(lang, false);
            c onSuccess = new c(13);
            SingleDoOnSuccess success = new SingleDoOnSuccess<>(single, onSuccess);
            FirestoreServersErrorLogger onError = new FirestoreServersErrorLogger(lang, 9);
            return new SingleDoOnError<>(success, onError);
        }
        if (App.useGoogle) {
            refreshAppCheckToken(false).subscribe();
        }
        String pemHeader = PemHeader.build(App.instance, lang);
        String keyName = App.appName + "-" + settingPreferences.getProtocolPrefix() + "server";
        Single single = apiService.getServer(keyName, pemHeader);
        RepoMapper retry = new RepoMapper(0, this, pemHeader);
        SingleResumeNext next = new SingleResumeNext<>(single, retry);
        c mapper = new c(14);
        return new SingleMap<>(next, mapper);
    }


    @Override
    public ReserveUrls getReserveUrls() {
        ReserveUrls set;
        String data = preferences.sharedPreferences.getString("key_reserve_urls", "");
        if (!data.isEmpty()) {
            Gson gson = new Gson();
            set = gson.fromJson(data, ReserveUrls.class);
            if (set != null && set.getUrls() != null) {
                String mainUrl = Preferences.DEFAULT_URL;
                if (!set.getUrls().contains(mainUrl)) {
                    set.getUrls().add(mainUrl);
                }
            }
        } else {
            set = new ReserveUrls();
            set.setUrls(new ArrayList<>());
        }
        String domainOverride = preferences.getManualUrl();
        if (!domainOverride.isEmpty()) {
            if (set == null || set.getUrls() == null) {
                set = new ReserveUrls();
                set.setUrls(new ArrayList<>());
            }
            set.getUrls().add(0, domainOverride);
        }
        return set;
    }

    @Override
    public ReserveUrls getBuildReserveUrls() {
        String buildUrls = BuildConfig.RESERVE_URLS;
        ReserveUrls result = new ReserveUrls();
        if (!buildUrls.isEmpty()) {
            Gson gson = new Gson();
            ReserveUrls parsed = gson.fromJson(buildUrls, ReserveUrls.class);
            if (parsed != null && parsed.getUrls() != null) {
                String mainUrl = Preferences.DEFAULT_URL;
                if (!parsed.getUrls().contains(mainUrl)) {
                    parsed.getUrls().add(mainUrl);
                }
            }
            return parsed;
        }
        result.setUrls(new ArrayList<>());
        return result;
    }

    /** Index after the current base URL in the list, or 0 if it is missing or last. */
    public int nextUrlIndex(ReserveUrls urls) {
        if (urls.getUrls().contains(getBaseUrl())
                && urls.getUrls().size() > urls.getUrls().lastIndexOf(getBaseUrl()) + 1) {
            return urls.getUrls().lastIndexOf(getBaseUrl()) + 1;
        }
        return 0;
    }

    public boolean hasMoreReserveUrls() {
        ReserveUrls r = getReserveUrls();
        return r != null && r.getUrls() != null && reserveIndex + 1 < r.getUrls().size();
    }

    public boolean hasMoreBuildUrls() {
        ReserveUrls r = getBuildReserveUrls();
        return r != null && r.getUrls() != null && buildReserveIndex + 1 < r.getUrls().size();
    }

    public CompletableOnErrorComplete reloadAdSettings() {
        Single subscribed = fetchAdSettings().subscribeOn(Schedulers.io());
        RepoCallback saver = new RepoCallback(this, 3);
        SingleFlatMapCompletable completable = new SingleFlatMapCompletable<>(subscribed, saver);
        return new CompletableOnErrorComplete(completable, Functions.alwaysTrue());
    }

    /**
     * Decides how a failed API call continues: returns the retry Single, or an error Single.
     * Switches to the next reserve URL once a retry has already been attempted.
     */
    public Single handleApiError(Single retry, Throwable error) {
        boolean isHttpError = error instanceof HttpException;
        if (isHttpError && ((HttpException) error).code() == 403) {
            return Single.error(error);
        }
        if (isHttpError && ((HttpException) error).code() == 500) {
            ErrorResponse response;
            try {
                response = new Gson()
                        .fromJson(((HttpException) error).response().errorBody().string(), ErrorResponse.class);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                response = null;
            }
            if (!App.retryAttempted && response != null && response.getError() >= 1002 && response.getError() <= 1004) {
                boolean forceConfig = settingPreferences.sharedPreferences.getBoolean("key_fc", false);
                if (!App.settingsReloaded) {
                    reloadAdSettings().blockingAwait();
                }
                if (forceConfig != settingPreferences.sharedPreferences.getBoolean("key_fc", false)) {
                    reloadAdSettings().subscribe();
                }
                refreshAppCheckToken(true).subscribe();
                App.settingsReloaded = true;
                App.retryAttempted = true;
            } else if (response != null && response.getError() >= 1007 && response.getError() <= 1011) {
                vpnDao.deleteAll();
                settingPreferences.setAppId("");
                new Handler(Looper.getMainLooper()).post(new AppIdErrorToast(2, this, response));
                App.settingsReloaded = false;
                NetworkModule.resetApi(context);
            } else if (App.retryAttempted) {
                retry = Single.error(error);
            }
            return retry;
        }
        if (isHttpError && ((HttpException) error).code() == 404 && settingPreferences.getAdSettings() != null
                && settingPreferences.getAdSettings().getGoogle() == 1) {
            reloadAdSettings().blockingAwait();
            if (settingPreferences.getAdSettings().getGoogle() == 0) {
                App.settingsReloaded = false;
                NetworkModule.resetApi(context);
                App.retryAttempted = true;
                return retry;
            }
            return Single.error(error);
        }
        if (!App.retryAttempted) {
            App.retryAttempted = true;
            return retry;
        }
        hasMoreReserveUrls();
        hasMoreBuildUrls();
        if (!hasMoreReserveUrls() && !hasMoreBuildUrls()) {
            return Single.error(error);
        }
        switchToNextUrl();
        App.retryAttempted = false;
        apiService = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
        return retry;
    }

    public FlowableMap loadServersFlow() {
        if (App.useGoogle) {
            refreshAppCheckToken(false).subscribe();
        }
        App.splashShown = true;
        App.notificationsReady = true;
        String lang = settingPreferences.getLanguage();
        int ver = settingPreferences.getVersion();
        String type = settingPreferences.getProtocolPrefix();
        Single remoteSingle;
        if (App.firestoreMode) {
            String documentId = FirestoreDataSource.getDocumentId(App.appName);
            remoteSingle = getFirestore().getServerList(documentId, lang, false);
        } else {
            Single request = apiService.getServers(App.appName + "-" + type + "servers");
            RepoMapper retry = new RepoMapper(1, this, type);
            remoteSingle = new SingleResumeNext<>(request, retry);
        }
        Flowable flowable = remoteSingle.toFlowable();
        ServerListSaver mapper = new ServerListSaver(ver, this, lang);
        return new FlowableMap<>(flowable, mapper);
    }

    @Override
    public void prefetchFirestore() {
        if (App.firestoreMode) {
            try {
                FirestoreDataSource source = getFirestore();
                Single single = (source.auth == null
                        ? Single.error(FirestoreDataSource.notInitializedError())
                        : source.signIn()).subscribeOn(Schedulers.io());
                c onSuccess = new c(15);
                c onError = new c(18);
                single.subscribe(new ConsumerSingleObserver<>(onSuccess, onError));
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public CompletableCreate refreshAppCheckToken(boolean forceRefresh) {
        AppCheckTokenRefresh source = new AppCheckTokenRefresh(this, forceRefresh);
        return new CompletableCreate(source);
    }

    @Override
    public Single fetchFirestoreConfig() {
        String documentId = FirestoreDataSource.getDocumentId(App.appName);
        FirestoreDataSource source = getFirestore();
        if (source.firestore == null) {
            return Single.error(FirestoreDataSource.notInitializedError());
        }
        Single signIn = source.signIn();
        ShortcodeLookup query = new ShortcodeLookup(source, documentId, 5);
        SingleFlatMap flatMap = new SingleFlatMap<>(signIn, query);
        c mapper = new c(11);
        Single mapped = new SingleMap<>(flatMap, mapper);
        TimeUnit unit = TimeUnit.SECONDS;
        return mapped.timeout(15L, unit);
    }

    @Override
    public Single reportConnectionError(String baseUrlBeingReported, String errorDescription) {
        if (App.firestoreMode) {
            return Single.error(
                    new IllegalStateException("connection_error not used in fallback"));
        }
        try {
            ApiMainService apiMainService = this.apiMainService;
            if (apiMainService != null) {

                String path = App.appName.concat("/connection_error");

                Single single = apiMainService.reportConnectionError(path, baseUrlBeingReported, errorDescription);
                c onError = new c(19);
                return new SingleResumeNext<>(single, onError);
            }
        } catch (Exception e) {
            return Single.error(e);
        }
        return Single.error(new Throwable("No API service"));
    }

    @Override
    public void setApiMainService(ApiMainService newApi) {
        this.apiMainService = newApi;
    }

    @Override
    public void switchToNextUrl() {
        if (!this.manualUrlSet) {
            if (hasMoreReserveUrls()) {
                ReserveUrls reserveUrls = getReserveUrls();
                if (reserveUrls != null && reserveUrls.getUrls() != null && !reserveUrls.getUrls().isEmpty()) {
                    int candidateIndex = nextUrlIndex(reserveUrls);
                    saveLastUrl(reserveUrls.getUrls().get(candidateIndex));
                    this.reserveIndex++;
                    return;
                }
            } else if (hasMoreBuildUrls()) {
                ReserveUrls reserveUrls = getBuildReserveUrls();
                if (reserveUrls != null && reserveUrls.getUrls() != null && !reserveUrls.getUrls().isEmpty()) {
                    int candidateIndex = nextUrlIndex(reserveUrls);
                    saveLastUrl(reserveUrls.getUrls().get(candidateIndex));
                    this.buildReserveIndex++;
                }
            }
        }
    }

    public FirestoreDataSource getFirestore() {
        if (firestoreDataSource == null) {
            synchronized (this) {
                if (firestoreDataSource == null) {
                    firestoreDataSource =
                            new FirestoreDataSource(context);
                }
            }
        }
        return firestoreDataSource;
    }

    @Override
    public void setManualUrl(String url) {
        manualUrlSet = true;
        preferences.sharedPreferences.edit().putString("key_reserve_url_manual", url).commit();
        saveLastUrl(url);
    }

    @Override
    public void saveReserveUrls(String ultraHostList) {
        if (ultraHostList == null || ultraHostList.isEmpty()) {
            return;
        }
        preferences.sharedPreferences.edit().putString("key_reserve_urls", ultraHostList).commit();
    }

    @Override
    public void saveEmergencyConfig(String html) {
        preferences.sharedPreferences.edit().putString("key_emergency_config", html).commit();
    }

    @Override
    public String getEmergencyConfig() {
        return preferences.sharedPreferences.getString("key_emergency_config", "");
    }

    @Override
    public int getSubscriptionStatus() {
        return preferences.getSubscriptionStatus();
    }

    @Override
    public void setSubscriptionStatus(int status) {
        preferences.sharedPreferences.edit().putInt("key_subscription_status_new", status).commit();
    }


    @Override
    public SingleFromCallable syncHistory(final List history) {
        HistoryInsertCallable callable = new HistoryInsertCallable(8, this, history);
        return new SingleFromCallable<>(callable);
    }



    @Override
    public void resetBaseUrl() {
        saveLastUrl(Preferences.DEFAULT_URL);
    }

    @Override
    public void resetReserveUrl() {
        resetBaseUrl();
        reserveIndex = 0;
        buildReserveIndex = 0;
    }

    @Override
    public void replaceReserveUrl(String url) {
        apiService = NetworkModule.provideRetrofit(okHttpClient, url, new Gson()).create(ApiService.class);
        saveLastUrl(url);
    }

    @Override
    public void setActivationKey(String key) {
        settingPreferences.sharedPreferences.edit().putString("key_force_key", key).commit();
    }

    @Override
    public void clearActivationKey() {
        settingPreferences.sharedPreferences.edit().remove("key_force_key").commit();
        NetworkModule.keyMode = 0;
    }

    @Override
    public void setKeyMode(int mode) {
        NetworkModule.keyMode = mode;
    }
}
