/*
 * Declares Retrofit GET calls for app configuration: login settings, a system value looked up by
 * key, the user agreement, a page layout by id and the bottom navigation, each wrapped as
 * NormalResponse.
 */
package com.obvazo.lab.network.service;

import com.obvazo.lab.entity.response.NormalResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ConfigService {

    @GET("/api/front/login/config")
    Call<NormalResponse> getLoginConfig();

    @GET("/api/front/sysyem/get")
    Call<NormalResponse> systemGet(@Query("key") String key);

    @GET("/api/front/agreement/userinfo")
    Call<NormalResponse> agreementUserInfo();

    @GET("/api/front/pagediy/info/{id}")
    Call<NormalResponse> getFrontPageInfo(@Path("id") Integer id);

    @GET("/api/front/index/get/bottom/navigation")
    Call<NormalResponse> getBottomNavigation();
}
