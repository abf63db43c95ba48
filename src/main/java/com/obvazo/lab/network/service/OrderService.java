/*
 * Declares Retrofit calls for orders: price computation and creation from request bodies, loading
 * pre-orders and order details by order number, cancel and delete, payment, status queries and a
 * paged list. Every call returns NormalResponse.
 */
package com.obvazo.lab.network.service;

import com.obvazo.lab.entity.request.ComputedPriceRequest;
import com.obvazo.lab.entity.request.OrderCreateRequest;
import com.obvazo.lab.entity.request.PaymentRequest;
import com.obvazo.lab.entity.response.NormalResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OrderService {
    @POST("/api/front/order/computed/price")
    Call<NormalResponse> computedPrice(@Body ComputedPriceRequest computedPriceRequest);

    /**
     * {orderNo} is filled from the argument and URL-encoded by Retrofit before the request is
     * sent.
     */
    @GET("/api/front/order/load/pre/{orderNo}")
    Call<NormalResponse> preOrderDetail(@Path("orderNo") String orderNo);

    @GET("/api/front/order/detail/{orderNo}")
    Call<NormalResponse> orderDetail(@Path("orderNo") String orderNo);

    @POST("/api/front/order/create")
    Call<NormalResponse> orderCreate(@Body OrderCreateRequest orderCreateRequest);

    @POST("/api/front/order/delete/{orderNo}")
    Call<NormalResponse> deleteOrder(@Path("orderNo") String orderNo);

    @POST("/api/front/order/cancel/{orderNo}")
    Call<NormalResponse> cancelOrder(@Path("orderNo") String orderNo);

    @POST("/api/front/pay/payment")
    Call<NormalResponse> payment(@Body PaymentRequest paymentRequest);

    @GET("/api/front/publicly/pay/queryStatus")
    Call<NormalResponse> queryStatus(@Query("orderNo") String orderNo);

    /**
     * All four values travel as query parameters; a null one, such as openId, is left out of the
     * URL.
     */
    @GET("/api/front/publicly/pay/create")
    Call<NormalResponse> getPayUrl(@Query("token")String token,@Query("method")String method,@Query("openId")String openId,@Query("ifH5")Boolean ifH5);


    /**
     * Status is sent as text and paging uses page and limit, as in the other list calls.
     */
    @GET("/api/front/order/list")
    Call<NormalResponse> getOrderList(@Query("status") String status,@Query("page") Integer page,@Query("limit") Integer limit);
}
