/*
 * Declares Retrofit calls for the cart: total count, valid-item list, quantity change, add, reset,
 * delete and move to collection, plus creating a pre-order from the cart.
 */
package com.obvazo.lab.network.service;

import com.obvazo.lab.entity.request.CartAddRequest;
import com.obvazo.lab.entity.request.CartNumRequest;
import com.obvazo.lab.entity.request.CartResetRequest;
import com.obvazo.lab.entity.request.MoveCollectionRequest;
import com.obvazo.lab.entity.request.PreOrderRequest;
import com.obvazo.lab.entity.response.NormalResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ShopCartService {

    /**
     * Query values written into the path are fixed and sent on every call.
     */
    @GET("/api/front/cart/count?numType=true&type=total")
    Call<NormalResponse> getShopCartNum();

    @GET("/api/front/cart/list?isValid=true")
    Call<NormalResponse> getShopCart();

    @POST("/api/front/cart/num")
    Call<NormalResponse> cartNum(@Body CartNumRequest cartNumRequest);

    @POST("/api/front/cart/add")
    Call<NormalResponse> cartAdd(@Body CartAddRequest cartAddRequest);

    @POST("/api/front/cart/resetcart")
    Call<NormalResponse> cartReset(@Body CartResetRequest cartResetRequest);

    @POST("/api/front/order/pre/order")
    Call<NormalResponse> preOrder(@Body PreOrderRequest preOrderRequest);

    /**
     * Delete and move-to-collection take the same MoveCollectionRequest body type.
     */
    @POST("/api/front/cart/delete")
    Call<NormalResponse> cartDelete(@Body MoveCollectionRequest moveCollectionRequest);

    @POST("/api/front/cart/to/collect")
    Call<NormalResponse> cartToCollect(@Body MoveCollectionRequest moveCollectionRequest);

}
