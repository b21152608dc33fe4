package com.valtavo.lib.data.api;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Reports to the API. */
public interface ApiMainService {
    /** path = "<app>/connection_error"; url = the base URL that failed. */
    @FormUrlEncoded
    @POST("{path}")
    Single<ResponseBody> reportConnectionError(@Path(value = "path", encoded = true) String path,
                                               @Field("url") String url, @Field("error") String error);
}
