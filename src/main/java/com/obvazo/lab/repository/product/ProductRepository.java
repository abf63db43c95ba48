/*
 * Wraps product endpoints of the Retrofit ProductService. Each method turns one asynchronous call
 * into a fresh MutableLiveData and returns it at once, before any value is set. The callback later
 * posts the response body when the HTTP status is successful and the body is non-null, whatever
 * code the body carries. It posts null on any other outcome, including a transport failure.
 * Callers observe the LiveData, check for null first and then check getCode themselves.
 */
package com.obvazo.lab.repository.product;

import androidx.lifecycle.MutableLiveData;

import com.obvazo.lab.entity.request.AddCollectionRequest;
import com.obvazo.lab.entity.request.CancelCollectionRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.network.retrofit.RetrofitClient;
import com.obvazo.lab.network.service.ProductService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductRepository {

    /**
     * Returns a new LiveData per call, so each call sends its own request and an observer sees
     * only the result for that id.
     */
    public MutableLiveData<NormalResponse> getProductDetail(Integer id) {
        MutableLiveData<NormalResponse> productDetailMLD = new MutableLiveData<>();
        RetrofitClient.getProductService().getProductDetail(id).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                // Both branches below set the same body, so a body with code 500, say, reaches the
                // observer just as one with 200 does; only an HTTP error or an empty body yields
                // null.
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        productDetailMLD.setValue(normalResponse);
                    } else {
                        productDetailMLD.setValue(normalResponse);
                    }
                } else {
                    productDetailMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                // Network errors and conversion failures land here and are reported like an HTTP
                // error, with null, so the cause is not passed on to the observer.
                productDetailMLD.setValue(null);
            }
        });
        return productDetailMLD;
    }

    /**
     * status is the current collected state: false sends an add request and true sends a cancel
     * request, so each call toggles it. A null status throws on unboxing before any request is
     * made.
     */
    public MutableLiveData<NormalResponse> collectProduct(Integer productId,Boolean status) {
        MutableLiveData<NormalResponse> collectProductMLD = new MutableLiveData<>();
        ProductService productService = RetrofitClient.getProductService();
        Call<NormalResponse> responseCall;
        if (!status) {
            responseCall = productService.addCollectProduct(new AddCollectionRequest(0,productId));
        }else{
            responseCall = productService.cancelCollectProduct(new CancelCollectionRequest(productId));
        }
        responseCall.enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        collectProductMLD.setValue(normalResponse);
                    } else {
                        collectProductMLD.setValue(normalResponse);
                    }
                } else {
                    collectProductMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                collectProductMLD.setValue(null);
            }
        });
        return collectProductMLD;
    }

    public MutableLiveData<NormalResponse> getProductList(String keyword, String priceOrder, String salesOrder, Integer page, Integer limit, Integer cid, Integer merId) {
        MutableLiveData<NormalResponse> productListMLD = new MutableLiveData<>();
        // All filter and paging values go to the service unchanged, with no range or null check
        // here, so a null keyword or page is left to the service to handle.
        RetrofitClient.getProductService().getProductList(keyword, priceOrder,salesOrder, page, limit, cid, merId).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        productListMLD.setValue(normalResponse);
                    } else {
                        productListMLD.setValue(normalResponse);
                    }
                } else {
                    productListMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                productListMLD.setValue(null);
            }
        });

        return productListMLD;
    }

}
