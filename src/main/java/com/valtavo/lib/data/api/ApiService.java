package com.valtavo.lib.data.api;

import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CheckProResponse;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.pojo.Faq;
import com.valtavo.lib.data.pojo.GetProRequest;
import com.valtavo.lib.data.pojo.GetProResponse;
import com.valtavo.lib.data.pojo.ServersResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The app's REST API, relative to the current base URL (Repository.getBaseUrl()). */
public interface ApiService {
    /** Is this client's purchase still valid. */
    @GET("check_pro")
    Single<CheckProResponse> getAppConfig();

    /** path = "<app>/faq/<lang>" */
    @GET("{path}")
    Single<List<Faq>> getFaq(@Path(value = "path", encoded = true) String path);

    @POST("get_pro")
    Single<GetProResponse> getPro(@Body GetProRequest request);

    @FormUrlEncoded
    @POST("activate")
    Single<CodeActivationResponse> activateCode(@Field("code") String code);

    /** key = "<app>-settings" */
    @GET("{key}")
    Single<AdSettings> getAdSettings(@Path("key") String key);

    /** key = "<app>-settings", as a plain call (SplashActivity enqueues it). */
    @GET("{key}")
    Call<AdSettings> getSettings(@Path("key") String key);

    /** key = "<app>-<prefix>server"; the PEM header tells the language and the client's key. */
    @GET("{key}")
    Single<ServersResponse> getServer(@Path("key") String key, @Header("X-Pem") String pemHeader);

    /** key = "<app>-<prefix>servers" */
    @GET("{key}")
    Single<ServersResponse> getServers(@Path("key") String key);
}
