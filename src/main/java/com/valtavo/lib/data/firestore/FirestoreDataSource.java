package com.valtavo.lib.data.firestore;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.Faq;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.ServersResponse;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import relay.CacheInvalidator;
import relay.ConfigErrorFallback;
import relay.DocumentFetcher;
import relay.DynamicConfigCaller;
import relay.PairDocumentLoader;
import relay.RelayApiCaller;
import relay.SettingsErrorFallback;
import relay.ShortcodeLookup;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The fallback backend: Firestore (settings/{id}, faq/{lang}, stats/{id}, shortcodes/{code}, servers/{id},
 * lang_servers/{lang}), anonymous sign-in and Cloud Functions (relayApi).
 */
public class FirestoreDataSource {
    public static final String TAG = "FirestoreDataSource";

    public final FirebaseFirestore firestore;
    public final FirebaseAuth auth;
    public final FirebaseFunctions functions;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    public final Object lock = new Object();
    /** The shared anonymous sign-in (null = sign in again on the next signIn). */
    public Single cachedAuth;
    private final Gson gson = new Gson();

    public FirestoreDataSource(Context context) {
        firestore = orNull(FirebaseFirestore::getInstance);
        auth = orNull(FirebaseAuth::getInstance);
        functions = orNull(FirebaseFunctions::getInstance);
    }

    private static <T> T orNull(Callable<T> getter) {
        try {
            return getter.call();
        } catch (Exception e) {
            Log.e(TAG, "Firebase init failed", e);
            return null;
        }
    }

    public static String getDocumentId(String appKey) {
        return appKey.toLowerCase(Locale.ROOT).replace('/', '_');
    }

    public static Throwable notInitializedError() {
        return new IllegalStateException("Firestore not initialized");
    }

    public static boolean isRetryableError(Throwable e) {
        if (e instanceof FirebaseFirestoreException) {
            FirebaseFirestoreException.Code code = ((FirebaseFirestoreException) e).getCode();
            return code == FirebaseFirestoreException.Code.UNAVAILABLE || code == FirebaseFirestoreException.Code.DEADLINE_EXCEEDED;
        }
        return e instanceof TimeoutException;
    }

    public static boolean isSilentError(Throwable e) {
        if (e instanceof FirebaseFirestoreException) {
            FirebaseFirestoreException.Code code = ((FirebaseFirestoreException) e).getCode();
            return code == FirebaseFirestoreException.Code.NOT_FOUND || code == FirebaseFirestoreException.Code.UNAVAILABLE;
        }
        return e instanceof IOException;
    }

    /** The document is empty (no items): the FAQ falls back to "en". */
    public static boolean isFallbackError(Throwable e) {
        return e instanceof NoSuchElementException;
    }

    public static void emitError(SingleEmitter emitter, Throwable e) {
        emitter.tryOnError(e);
    }

    @SuppressWarnings("unchecked")
    public static void emitSuccess(SingleEmitter emitter, Object value) {
        if (!emitter.isDisposed()) emitter.onSuccess(value);
    }

    /** An error shaped like a REST error, so that the same error handling applies. */
    public static HttpException genericHttpError() {
        return new HttpException(Response.error(500,
                ResponseBody.create(MediaType.parse("application/json"), "{\"status\":0,\"error\":0}")));
    }

    public Single signIn() {
        synchronized (lock) {
            if (cachedAuth == null) {
                cachedAuth = Single.create(new CacheInvalidator(this, 0))
                        .doOnError(new CacheInvalidator(this, 1))
                        .cache();
            }
            return cachedAuth.timeout(20L, TimeUnit.SECONDS).doOnError(new CacheInvalidator(this, 2));
        }
    }

    @SuppressWarnings("unchecked")
    public Single defer(Callable callable) {
        return Single.defer(callable);
    }

    public Single loadStats(String key, boolean forceServer) {
        return signIn().flatMap(new ShortcodeLookup(this, key, 5))
                .onErrorResumeNext(new SettingsErrorFallback(this, forceServer, key, 1));
    }

    public Single loadFaq(String lang, boolean forceServer) {
        return signIn().flatMap(new ShortcodeLookup(this, lang, 2))
                .map(data -> toFaq(data, lang))
                .onErrorResumeNext(new ConfigErrorFallback(this, forceServer, lang, lang, 1));
    }

    public Single loadServerConfig(String key, boolean forceServer) {
        return signIn().flatMap(new DocumentFetcher(this, "servers", key, 0))
                .onErrorResumeNext(new ConfigErrorFallback(this, forceServer, key, "servers", 0));
    }

    public Single loadSettings(String key, boolean forceServer) {
        return signIn().flatMap(new ShortcodeLookup(this, key, 0))
                .onErrorResumeNext(new SettingsErrorFallback(this, forceServer, key, 0));
    }

    public Single loadDocument(String collection, String docId, boolean forceServer) {
        return signIn().flatMap(new DocumentFetcher(this, collection, docId, 0))
                .onErrorResumeNext(new ConfigErrorFallback(this, forceServer, docId, collection, 2));
    }

    public Single getDocument(String collection, String docId, boolean forceServer) {
        return signIn().flatMap(new DocumentFetcher(this, collection, docId, 1))
                .onErrorResumeNext((Function<Throwable, Single>) e -> forceServer || !isRetryableError(e)
                        ? Single.error(e) : defer(new PairDocumentLoader(this, collection, docId, 1)));
    }

    public Single getFaq(String lang, boolean forceServer) {
        return loadFaq(lang, forceServer);
    }

    public Single getAdSettings(String docId, boolean forceServer) {
        return loadSettings(docId, forceServer).map(data -> gson.fromJson(gson.toJsonTree(data), AdSettings.class));
    }

    /** relayActivateCode: the API request POST activate (code) through the function relayApi. */
    public Single activateCode(String code, boolean forceServer) {
        HashMap<String, Object> form = new HashMap<>();
        form.put("code", code);
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "POST");
        params.put("path", "activate");
        params.put("form", form);
        return signIn().flatMap(new RelayApiCaller(this, params));
    }

    /** The configuration of the server with this ip, from the function getDynamicConfig. */
    public Single fetchDynamicConfig(String ip) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ip", ip);
        return signIn().flatMap(new DynamicConfigCaller(this, params, ip));
    }

    /** The servers of the language of protocol type ("SS", "WG", "OVPN"). */
    public Single getServers(String type, String lang, boolean forceServer) {
        int serverType = "SS".equals(type) ? 1 : "WG".equals(type) ? 2 : 0;
        return loadDocument("lang_servers", lang, forceServer).map(data -> toServers(data, lang, serverType));
    }

    public Single getServersByLang(String lang, boolean forceServer) {
        return getDocument("lang_servers", lang, forceServer).map(data -> toServers(data, lang, -1));
    }

    /** The whole list (ServersResponse, like the API's "<app>-<prefix>servers"). */
    public Single getServerList(String docId, String lang, boolean forceServer) {
        return loadServerConfig(docId, forceServer).map(data -> gson.fromJson(gson.toJsonTree(data), ServersResponse.class));
    }

    private List<Faq> toFaq(Object data, String lang) {
        Object items = ((Map<?, ?>) data).get("items");
        if (!(items instanceof List) || ((List<?>) items).isEmpty()) {
            throw new NoSuchElementException("faq/" + lang + " has no items");
        }
        return gson.fromJson(gson.toJsonTree(items), TypeToken.getParameterized(List.class, Faq.class).getType());
    }

    private List<Server> toServers(Object data, String lang, int type) {
        List<Server> result = new ArrayList<>();
        List<Server> servers = gson.fromJson(gson.toJsonTree(data), ServersResponse.class).getServers();
        if (servers != null) {
            for (Server server : servers) {
                if (type < 0 || server.getType() == type) {
                    server.setLang(lang);
                    result.add(server);
                }
            }
        }
        return result;
    }
}
