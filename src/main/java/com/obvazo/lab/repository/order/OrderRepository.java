/*
 * Exposes order operations as LiveData built over RetrofitClient.getOrderService(): listing,
 * detail, pre-order detail, status query, creation, payment, pay URL, price computation, deletion
 * and cancellation. Each method enqueues one call and returns its MutableLiveData before the
 * response exists. Later, the callback sets exactly one value: the decoded NormalResponse for any
 * 2xx reply with a body, regardless of its code, or null otherwise. The class holds no fields, so
 * instances are interchangeable and calls never share state. Any ordering across calls, such as
 * computing a price or creating an order before paying, is left to the caller.
 */
package com.obvazo.lab.repository.order;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.obvazo.lab.entity.request.ComputedPriceRequest;
import com.obvazo.lab.entity.request.OrderCreateRequest;
import com.obvazo.lab.entity.request.PaymentRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.network.retrofit.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderRepository {

    /**
     * status is a String and page and limit are boxed, so any of them may be null. All three are
     * forwarded in this order, with no defaults applied here.
     */
    public MutableLiveData<NormalResponse> getOrderList(String status, Integer page, Integer limit) {
        // The holder is built before the request so that the callback can capture it; the same
        // instance is returned and filled later.
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        // The request starts in the background and this method does not wait. Nothing here cancels
        // the request if the caller stops observing.
        RetrofitClient.getOrderService().getOrderList(status,page,limit).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                // Only a 2xx status with a decoded body counts. A 204 or 205 reply yields a null
                // body and falls to the null branch.
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    // The code test chooses between two identical setValue calls, so a business
                    // error such as code 401 in the body is still posted as a normal value.
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    // Non-2xx replies post null and leave errorBody unread.
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                // IO errors, timeouts and decode errors end here. The cause t is not kept, so no
                // later decision can use it.
                liveData.setValue(null);
            }
        });
        // The holder is returned while the call is still in flight; observers get a value only
        // once the callback runs.
        return liveData;
    }

    /**
     * Looks up one order by orderCode. Each call gives a separate LiveData, so refreshing means
     * calling again and observing the new holder.
     */
    public MutableLiveData<NormalResponse> orderDetail(String orderCode) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getOrderService().orderDetail(orderCode).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                // A network failure on a detail lookup posts null like any other failure, so the
                // observer must treat null as no data.
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Fetches by orderNo, a different key from orderDetail's orderCode; the two are not converted
     * into one another here.
     */
    public MutableLiveData<NormalResponse> preOrderDetail(String orderNo) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getOrderService().preOrderDetail(orderNo).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Checks one order's status once. Polling means calling repeatedly, and each call adds one
     * more request and one more LiveData.
     */
    public MutableLiveData<NormalResponse> queryStatus(String orderId) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getOrderService().queryStatus(orderId).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Each call sends one more create request with the given object. Repeats are not merged, so
     * two calls mean two requests.
     */
    public MutableLiveData<NormalResponse> orderCreate(OrderCreateRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getOrderService().orderCreate(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Payment is sent once per call, with no retry.
     */
    public MutableLiveData<NormalResponse> payment(PaymentRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getOrderService().payment(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                // If the reply is lost after the server handled the payment, this still posts
                // null, so null does not tell whether the payment was applied.
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * openId is passed as a String with no formatting or validation here. The boxed ifH5 value is
     * passed through as given.
     */
    public MutableLiveData<NormalResponse> getPayUrl(String token,
                                                     String method,
                                                     String openId,
                                                     Boolean ifH5) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        // The four values go to getPayUrl in the same order, token first, and a null token or
        // method is passed on unchanged.
        RetrofitClient.getOrderService().getPayUrl(token,method,openId,ifH5).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Asks the server to compute a price from the request. The figure arrives inside the posted
     * NormalResponse, and nothing is calculated locally.
     */
    public MutableLiveData<NormalResponse> computedPrice(ComputedPriceRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getOrderService().computedPrice(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * The public name orderDelete wraps the service's deleteOrder, and the orderId is forwarded
     * unchanged.
     */
    public MutableLiveData<NormalResponse> orderDelete(String orderId) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getOrderService().deleteOrder(orderId).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                // Delete failures post null too, so a caller cannot learn from the value whether
                // the order still exists.
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Cancels by orderId with the same one-value pattern: the posted response, or null on an HTTP
     * or network failure.
     */
    public MutableLiveData<NormalResponse> cancelOrder(String orderId) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getOrderService().cancelOrder(orderId).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                // A cancel that failed in transit posts null, which observers cannot tell apart
                // from a cancel that got a non-2xx status.
                liveData.setValue(null);
            }
        });
        return liveData;
    }
}
