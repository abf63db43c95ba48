/*
 * Wraps the cart endpoints of the Retrofit ShopCartService: listing, item count, quantity change,
 * add, reset, move to collection, deletion and pre-ordering. Every method follows one path: it
 * creates a fresh MutableLiveData, enqueues one call with the given request object, and returns
 * the LiveData before the reply arrives. The callback posts the body when the HTTP status is
 * successful and the body is non-null, even when its code is not 200. It posts null for an HTTP
 * error, an empty body or a failed call. Calls share no state, so concurrent calls each complete
 * into their own LiveData.
 */
package com.obvazo.lab.repository.shopcart;

import androidx.lifecycle.MutableLiveData;

import com.obvazo.lab.entity.request.CartAddRequest;
import com.obvazo.lab.entity.request.CartNumRequest;
import com.obvazo.lab.entity.request.CartResetRequest;
import com.obvazo.lab.entity.request.MoveCollectionRequest;
import com.obvazo.lab.entity.request.PreOrderRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.network.retrofit.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopCartRepository {

    /**
     * Holds no state; the service is fetched from RetrofitClient on each call.
     */
    public ShopCartRepository() {
    }

    /**
     * Observers first see no value, then one value: the cart body or null.
     */
    public MutableLiveData<NormalResponse> getShopCartList() {
        MutableLiveData<NormalResponse> normalResponseMLD = new MutableLiveData<>();
        RetrofitClient.getShopCartService().getShopCart().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                // response.body() is read before the success test, but it is only dereferenced
                // inside this branch, where it is known to be non-null.
                if (response.isSuccessful() && response.body() != null) {
                    // The two branches set the same value, so a body with code 401, for example,
                    // is delivered as is; observers must test getCode to tell a 200 result from
                    // any other.
                    if (normalResponse.getCode() != 200) {
                        normalResponseMLD.setValue(normalResponse);
                    } else {
                        normalResponseMLD.setValue(normalResponse);
                    }
                } else {
                    normalResponseMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                // setValue must run on the main thread, so this relies on Retrofit delivering
                // Android callbacks there.
                normalResponseMLD.setValue(null);
            }
        });

        return normalResponseMLD;
    }

    /**
     * The request object is sent unchanged and its contents are not checked here, so an invalid
     * quantity is left to the server to reject.
     */
    public MutableLiveData<NormalResponse> changeCartNum(CartNumRequest request) {
        MutableLiveData<NormalResponse> normalResponseMLD = new MutableLiveData<>();
        RetrofitClient.getShopCartService().cartNum(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        normalResponseMLD.setValue(normalResponse);
                    } else {
                        normalResponseMLD.setValue(normalResponse);
                    }
                } else {
                    normalResponseMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                normalResponseMLD.setValue(null);
            }
        });

        return normalResponseMLD;
    }

    /**
     * Takes the same MoveCollectionRequest type as cartDelete, so one selection object can feed
     * either call.
     */
    public MutableLiveData<NormalResponse> cartToCollect(MoveCollectionRequest request) {
        MutableLiveData<NormalResponse> normalResponseMLD = new MutableLiveData<>();
        RetrofitClient.getShopCartService().cartToCollect(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        normalResponseMLD.setValue(normalResponse);
                    } else {
                        normalResponseMLD.setValue(normalResponse);
                    }
                } else {
                    normalResponseMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                // A failed move gives null, the same as an HTTP error, so the caller cannot tell
                // the two apart from this value.
                normalResponseMLD.setValue(null);
            }
        });

        return normalResponseMLD;
    }

    /**
     * The deletion result follows the same rule: a non-null body on any HTTP success, null
     * otherwise. The cart list is not reloaded here, so callers refetch with getShopCartList if
     * they need the updated list.
     */
    public MutableLiveData<NormalResponse> cartDelete(MoveCollectionRequest request) {
        MutableLiveData<NormalResponse> normalResponseMLD = new MutableLiveData<>();
        RetrofitClient.getShopCartService().cartDelete(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        normalResponseMLD.setValue(normalResponse);
                    } else {
                        normalResponseMLD.setValue(normalResponse);
                    }
                } else {
                    normalResponseMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                normalResponseMLD.setValue(null);
            }
        });

        return normalResponseMLD;
    }

    /**
     * The pre-order body is passed back whole, so any order data it holds reaches the observer
     * untouched.
     */
    public MutableLiveData<NormalResponse> preOrder(PreOrderRequest request) {
        MutableLiveData<NormalResponse> normalResponseMLD = new MutableLiveData<>();
        RetrofitClient.getShopCartService().preOrder(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        normalResponseMLD.setValue(normalResponse);
                    } else {
                        normalResponseMLD.setValue(normalResponse);
                    }
                } else {
                    normalResponseMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                normalResponseMLD.setValue(null);
            }
        });

        return normalResponseMLD;
    }

    /**
     * Takes no arguments, and each call makes a new request, so repeated calls each go to the
     * network.
     */
    public MutableLiveData<NormalResponse> getShopCartNum() {
        MutableLiveData<NormalResponse> normalResponseMLD = new MutableLiveData<>();
        RetrofitClient.getShopCartService().getShopCartNum().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        normalResponseMLD.setValue(normalResponse);
                    } else {
                        normalResponseMLD.setValue(normalResponse);
                    }
                } else {
                    normalResponseMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                normalResponseMLD.setValue(null);
            }
        });
        return normalResponseMLD;
    }

    /**
     * Adding posts the body on any HTTP success, so a successful HTTP status with a non-200 code
     * still produces a non-null value.
     */
    public MutableLiveData<NormalResponse> cartAdd(CartAddRequest request) {
        MutableLiveData<NormalResponse> normalResponseMLD = new MutableLiveData<>();
        RetrofitClient.getShopCartService().cartAdd(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        normalResponseMLD.setValue(normalResponse);
                    } else {
                        normalResponseMLD.setValue(normalResponse);
                    }
                } else {
                    normalResponseMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                normalResponseMLD.setValue(null);
            }
        });
        return normalResponseMLD;
    }

    /**
     * The returned LiveData has no value until the call completes, and LiveData keeps its latest
     * value, so an observer attached after completion still receives the result.
     */
    public MutableLiveData<NormalResponse> cartReset(CartResetRequest request) {
        MutableLiveData<NormalResponse> normalResponseMLD = new MutableLiveData<>();
        RetrofitClient.getShopCartService().cartReset(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        normalResponseMLD.setValue(normalResponse);
                    } else {
                        normalResponseMLD.setValue(normalResponse);
                    }
                } else {
                    // An HTTP error status lands here, because Retrofit leaves the body null for
                    // it, and null is posted.
                    normalResponseMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                normalResponseMLD.setValue(null);
            }
        });
        return normalResponseMLD;
    }
}
