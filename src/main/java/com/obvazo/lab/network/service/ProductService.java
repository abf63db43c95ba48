/*
 * Declares Retrofit calls for product search and detail and for adding or cancelling a product
 * collection, each returning NormalResponse.
 */
package com.obvazo.lab.network.service;

import com.obvazo.lab.entity.request.AddCollectionRequest;
import com.obvazo.lab.entity.request.CancelCollectionRequest;
import com.obvazo.lab.entity.response.NormalResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProductService {

    /**
     * Null arguments are left out, so a keyword-only search sends just keyword and whichever
     * others are non-null.
     */
    @GET("/api/front/product/list")
    Call<NormalResponse> getProductList(@Query("keyword")String keyword,@Query("priceOrder")String priceOrder,@Query("salesOrder")String salesOrder,@Query("page")Integer page,@Query("limit")Integer limit,@Query("cid")Integer cid,@Query("merId")Integer merId);

    /**
     * The fixed type=normal query is part of the path template and is sent on every call alongside
     * the filled {id}.
     */
    @GET("/api/front/product/detail/{id}?type=normal")
    Call<NormalResponse> getProductDetail(@Path("id") Integer id);

    @POST("/api/front/collect/add/product")
    Call<NormalResponse> addCollectProduct(@Body AddCollectionRequest addCollectionRequest);

    @POST("/api/front/collect/cancel/product")
    Call<NormalResponse> cancelCollectProduct(@Body CancelCollectionRequest cancelCollectionRequest);

}
