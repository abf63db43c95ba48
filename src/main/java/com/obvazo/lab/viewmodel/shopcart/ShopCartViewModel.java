/*
 * Loads the shopping cart through ShopCartRepository and publishes the cart lines as a list of
 * ShopCart. getList creates the result holder and calls loadList. loadList raises isLoading,
 * requests the cart and converts the payload into a list of ShopCartResponse. It then takes the
 * cart lines from the first entry only. Each failure point gets its own error text: a null reply,
 * a non-200 code, a null or empty list, and a first entry without cart lines.
 */
package com.obvazo.lab.viewmodel.shopcart;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.entity.response.shopcart.ShopCartResponse;
import com.obvazo.lab.model.shopcart.ShopCart;
import com.obvazo.lab.repository.shopcart.ShopCartRepository;

import java.util.List;

public class ShopCartViewModel extends ViewModel {
    private ShopCartRepository repository;
    private MutableLiveData<List<ShopCart>> shopCartMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public ShopCartViewModel() {
        repository = new ShopCartRepository();
        isLoading.setValue(false);
    }

    /**
     * The holder is replaced on every call, and the reply fills whichever holder the field refers
     * to when it arrives.
     */
    public LiveData<List<ShopCart>> getList() {
        shopCartMutableLiveData = new MutableLiveData<>();
        loadList();
        return shopCartMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList() {
        isLoading.setValue(true);
        // A new error holder per load means getErrorMessage must be called after this to observe
        // this load's errors.
        errorMessage = new MutableLiveData<>();
        repository.getShopCartList().observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    // The payload is expected to be a JSON array. A null payload converts to null
                    // and is reported with the fixed no-data text, as is an empty array.
                    List<ShopCartResponse> apiResponse = ShopCartViewModel.convert(response.getData());
                    if (apiResponse != null && !apiResponse.isEmpty()) {
                        // Only the first element's cart lines are used. With two entries, for
                        // example, the second entry's lines are never shown.
                        List<ShopCart> shopCarts = apiResponse.get(0).getCartInfoList();
                        if (shopCarts != null) {
                            shopCartMutableLiveData.setValue(shopCarts);
                            errorMessage.setValue(null);
                        } else {
                            // The list exists but its first entry has no cart lines, so a fixed
                            // load-failure text is posted instead of an empty result.
                            errorMessage.setValue("加载信息失败");
                        }
                    } else {
                        errorMessage.setValue("暂无数据");
                    }
                } else {
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                errorMessage.setValue("网络错误");
            }
        });
    }

    /**
     * The TypeToken keeps the element type at runtime, so Gson builds ShopCartResponse objects
     * instead of generic maps when parsing the JSON array.
     */
    public static List<ShopCartResponse> convert(Object apiResponse) {
        Gson gson = new Gson();
        String json = gson.toJson(apiResponse);
        return gson.fromJson(json, new TypeToken<List<ShopCartResponse>>() {}.getType());
    }
}
