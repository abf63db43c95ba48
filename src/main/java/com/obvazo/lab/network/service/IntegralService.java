/*
 * Declares one paged GET of wallet flow records filtered by type and action; Retrofit leaves out
 * any query parameter passed as null.
 */
package com.obvazo.lab.network.service;

import com.obvazo.lab.entity.response.NormalResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IntegralService {
    @GET("/api/front/wallet/flowpage")
    Call<NormalResponse> integralList(@Query("page") Integer page, @Query("limit") Integer limit,@Query("type") String type,@Query("action") String action);
}
