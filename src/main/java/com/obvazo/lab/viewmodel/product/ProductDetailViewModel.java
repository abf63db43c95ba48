/*
 * Fetches one product's detail by id through ProductRepository and publishes it as a typed
 * GoodsDetailResponse. getList creates the result holder and calls loadList. loadList raises
 * isLoading, requests the detail and, on a reply, either converts the payload into the result or
 * posts an error. Three outcomes are kept apart: a null reply, a non-200 code, and a 200 reply
 * whose payload converts to nothing.
 */
package com.obvazo.lab.viewmodel.product;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.goods.GoodsDetailResponse;
import com.obvazo.lab.repository.product.ProductRepository;

public class ProductDetailViewModel extends ViewModel {
    private ProductRepository repository;
    private MutableLiveData<GoodsDetailResponse> goodsDetailResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public ProductDetailViewModel() {
        repository = new ProductRepository();
        isLoading.setValue(false);
    }

    /**
     * Creates a new result holder per call. The reply is written into whichever holder the field
     * points to when it arrives.
     */
    public LiveData<GoodsDetailResponse> getList(Integer id) {
        goodsDetailResponseMutableLiveData = new MutableLiveData<>();
        loadList(id);
        return goodsDetailResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(Integer id) {
        isLoading.setValue(true);
        // Replacing the error holder here means getErrorMessage must be read after this call to
        // see this load's errors.
        errorMessage = new MutableLiveData<>();
        repository.getProductDetail(id).observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // On code 200 the untyped data is converted. A null conversion result, for example
                // from a null payload, is reported as a fixed no-data text instead of being
                // posted.
                if (response.getCode() == 200) {
                    GoodsDetailResponse goodsDetailResponse = ProductDetailViewModel.convert(response.getData());
                    if (goodsDetailResponse != null) {
                        goodsDetailResponseMutableLiveData.setValue(goodsDetailResponse);
                        errorMessage.setValue(null);
                    } else {
                        errorMessage.setValue("暂无数据");
                    }
                } else {
                    // For any non-200 code the server's message is passed through unchanged as the
                    // error text.
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                errorMessage.setValue("网络错误");
            }
        });
    }

    /**
     * Gson turns the untyped payload into a JSON string and then parses that string into
     * GoodsDetailResponse, matching fields by name and ignoring unknown ones. A null payload
     * becomes the JSON text null, which parses back to null.
     */
    public static GoodsDetailResponse convert(Object apiResponse) {
        Gson gson = new Gson();
        String json = gson.toJson(apiResponse);
        return gson.fromJson(json, GoodsDetailResponse.class);
    }
}
