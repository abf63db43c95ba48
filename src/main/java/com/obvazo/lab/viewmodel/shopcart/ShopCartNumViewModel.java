/*
 * Fetches the cart item count through ShopCartRepository and publishes it as a typed
 * ShopCartNumResponse. getList creates the result holder and calls loadList. loadList raises
 * isLoading, requests the count and, on a reply, converts the payload or posts an error. A null
 * reply, a non-200 code and a payload that converts to null each give a different error text.
 */
package com.obvazo.lab.viewmodel.shopcart;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.shopcart.ShopCartNumResponse;
import com.obvazo.lab.repository.shopcart.ShopCartRepository;

public class ShopCartNumViewModel extends ViewModel {
    private ShopCartRepository repository;
    private MutableLiveData<ShopCartNumResponse> shopCartNumMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public ShopCartNumViewModel() {
        repository = new ShopCartRepository();
        isLoading.setValue(false);
    }

    /**
     * No arguments are needed. Each call still creates a fresh holder, and the reply goes to
     * whichever holder the field points at when it arrives.
     */
    public LiveData<ShopCartNumResponse> getList() {
        shopCartNumMutableLiveData = new MutableLiveData<>();
        loadList();
        return shopCartNumMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList() {
        isLoading.setValue(true);
        // Creating a new error holder here means getErrorMessage has to be read after this call to
        // see this load's errors.
        errorMessage = new MutableLiveData<>();
        repository.getShopCartNum().observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    // The untyped data is converted. A null payload converts to null and produces
                    // the fixed no-data text.
                    ShopCartNumResponse apiResponse = ShopCartNumViewModel.convert(response.getData());
                    if (apiResponse != null) {
                        shopCartNumMutableLiveData.setValue(apiResponse);
                        errorMessage.setValue(null);
                    } else {
                        errorMessage.setValue("暂无数据");
                    }
                } else {
                    // A non-200 code forwards the server message, and a null reply gets the fixed
                    // network-error text.
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                errorMessage.setValue("网络错误");
            }
        });
    }

    /**
     * Gson serialises the payload to JSON and reads it back as ShopCartNumResponse. The JSON text
     * null comes back as null.
     */
    public static ShopCartNumResponse convert(Object apiResponse) {
        Gson gson = new Gson();
        String json = gson.toJson(apiResponse);
        return gson.fromJson(json, ShopCartNumResponse.class);
    }
}
