/*
 * Runs a filtered, paged product search through ProductRepository and publishes each page as a
 * MarketListResponse. getList makes a result holder per query and calls loadList, which raises
 * isLoading and issues the request. The observer converts the payload or posts an error. Unlike
 * the holders read from fields at callback time, this load's result and error holders are captured
 * in locals, so a reply always lands in the holders of the query that asked for it.
 */
package com.obvazo.lab.viewmodel.product;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.goods.MarketListResponse;
import com.obvazo.lab.repository.product.ProductRepository;

public class ProductListViewModel extends ViewModel {
    private ProductRepository repository;
    private MutableLiveData<MarketListResponse> marketListResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public ProductListViewModel() {
        repository = new ProductRepository();
        isLoading.setValue(false);
    }

    /**
     * All seven filter and paging arguments go to the repository unchanged; none is checked or
     * defaulted here.
     */
    public LiveData<MarketListResponse> getList(String keyword, String priceOrder, String salesOrder, Integer page, Integer limit, Integer cid, Integer merId) {
        // Each query gets its own LiveData, which only that query's answer feeds.
        marketListResponseMutableLiveData = new MutableLiveData<>();
        loadList(keyword, priceOrder, salesOrder, page, limit, cid, merId);
        return marketListResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(String keyword, String priceOrder, String salesOrder, Integer page, Integer limit, Integer cid, Integer merId) {
        isLoading.setValue(true);
        // A new error LiveData per load means getErrorMessage must be read after this call. The
        // answer goes into this load's LiveData even when a newer load has replaced the fields.
        errorMessage = new MutableLiveData<>();
        // The locals are taken after both fields have been renewed for this load. Reading the
        // fields inside the callback instead would follow later calls.
        MutableLiveData<MarketListResponse> result = marketListResponseMutableLiveData;
        MutableLiveData<String> error = errorMessage;
        repository.getProductList(keyword, priceOrder, salesOrder, page, limit, cid, merId).observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            // isLoading is shared by all loads, so the first reply to arrive clears it even if
            // another query is still pending.
            isLoading.setValue(false);
            if (response != null) {
                // On code 200 the data is converted. A null result, such as from a null payload,
                // yields the fixed no-data text rather than an empty list value.
                if (response.getCode() == 200) {
                    MarketListResponse marketListResponse = ProductListViewModel.convert(response.getData());
                    if (marketListResponse != null) {
                        result.setValue(marketListResponse);
                        error.setValue(null);
                    } else {
                        error.setValue("暂无数据");
                    }
                } else {
                    error.setValue(response.getMessage());
                }
            } else {
                error.setValue("网络错误");
            }
        });
    }

    /**
     * The payload is serialised to JSON with Gson and parsed back into MarketListResponse. Fields
     * are matched by name, and a null input comes back as null.
     */
    public static MarketListResponse convert(Object apiResponse) {
        Gson gson = new Gson();
        String json = gson.toJson(apiResponse);
        return gson.fromJson(json, MarketListResponse.class);
    }
}
