package com.valtavo.lib.data.repo;

import com.valtavo.lib.data.api.ApiMainService;
import com.valtavo.lib.data.api.ApiService;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.pojo.ReserveUrls;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.internal.operators.completable.CompletableCreate;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.internal.operators.single.SingleResumeNext;

import java.util.List;

public interface Repository {
    Flowable loadServerList(boolean forceReload);

    Single loadHistory();

    void updateBaseUrl(String url);

    String getBaseUrl();

    Single getServers(String lang);

    void saveServers(List servers);

    Flowable observeServers();

    SingleResumeNext getAppConfig();

    SingleResumeNext getPro(String subscriptionId, String packageName, String token);

    SingleResumeNext getFaq(String lang);

    void saveLastUrl(String url);

    Single activateCode(String activationCode);

    void saveActivation(String code, CodeActivationResponse response);

    Single fetchAdSettings();

    void saveAdSettings(AdSettings settings);

    Single getAdSettings();

    void clearPreferences();

    void resetSettings();

    /** Saves the emergency config to Preferences. */
    void saveEmergencyConfig(String html);

    /** Returns the current emergency config, or "" if not set. */
    String getEmergencyConfig();

    void signOut();

    Single loadVpnConfig();

    /** The configuration of the server with this ip (Firestore mode: the function getDynamicConfig). */
    Single fetchDynamicConfig(String ip);

    void setSubscriptionStatus(int status);

    int getSubscriptionStatus();

    void setApiService(ApiService newApiService);

    void handleActivationError(String activationCode, Throwable error);

    SingleFromCallable syncHistory(List history);

    void setApiMainService(ApiMainService newApi);

    /**
     * Reports a connection error through the main API service.
     */
    Single reportConnectionError(String baseUrlBeingReported, String errorDescription);

    void prefetchFirestore();

    /**
     * Creates a Completable that refreshes the App Check token.
     */
    CompletableCreate refreshAppCheckToken(boolean forceRefresh);

    Single fetchFirestoreConfig();

    void setManualUrl(String url);

    Single checkForceKey();

    Single fetchServers(int source, String lang);

    /** Reserve URLs from preferences, with the manual URL first if one is set. */
    ReserveUrls getReserveUrls();

    ReserveUrls getBuildReserveUrls();

    /** Moves to the next reserve URL; falls back to the build list when the reserve list is exhausted. */
    void switchToNextUrl();

    void saveReserveUrls(String ultraHostList);

    /** Back to the default API URL (the stored one could not be used). */
    void resetBaseUrl();

    /** Back to the default API URL and to the start of the reserve rotation. */
    void resetReserveUrl();

    /** Makes url the API base URL; throws when it is not a valid base URL. */
    void replaceReserveUrl(String url);

    /** Stores a manually entered activation key (used as the force key from the next start). */
    void setActivationKey(String key);

    /** Drops the manually entered activation key. */
    void clearActivationKey();

    /** Which key the server requests carry: 0 = activation app id, 1 = force key. */
    void setKeyMode(int mode);
}
