package com.valtavo.lib.injection;

import android.content.Context;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.data.api.ApiMainService;
import com.valtavo.lib.data.api.ApiService;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** HTTP stack of the API. Its providers are also called directly when the base URL changes. */
@Module
public class NetworkModule {
    /** Connect/read/write timeout of new clients, in seconds. */
    public static int timeoutSeconds = 30;
    /** Which key the PEM header carries: 0 = activation app id, 1 = force key (manual activation). */
    public static volatile int keyMode;
    /** Latest App Check token (Google mode), sent with every request while set. */
    public static volatile String appCheckToken;

    @Provides
    public static Gson provideGson() {
        return new Gson();
    }

    @Provides
    public static OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    String token = appCheckToken;
                    Request request = chain.request();
                    return chain.proceed(token == null ? request
                            : request.newBuilder().header("X-Firebase-AppCheck", token).build());
                })
                .build();
    }

    @Provides
    @Named("baseUrl")
    public static String provideBaseUrl(Preferences preferences) {
        return preferences.getLastUrl();
    }

    @Provides
    public static Retrofit provideRetrofit(OkHttpClient client, @Named("baseUrl") String baseUrl, Gson gson) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    @Provides
    public static ApiService provideApiService(Retrofit retrofit) {
        return retrofit.create(ApiService.class);
    }

    @Provides
    public static ApiMainService provideApiMainService(Retrofit retrofit) {
        return retrofit.create(ApiMainService.class);
    }

    /** Settings are known and no key is being fetched: requests go out with the app id; no token outside Google mode. */
    public static void configure(Context context) {
        keyMode = 0;
        if (!App.useGoogle) {
            appCheckToken = null;
        }
    }

    /** The app id or the Google mode was dropped: later requests carry neither the old token nor a force key. */
    public static void resetApi(Context context) {
        appCheckToken = null;
        keyMode = 0;
    }
}
