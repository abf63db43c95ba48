/*
 * Adds an item to the shopping cart through ShopCartRepository using a CartAddRequest and reports
 * the outcome through LiveData. getList creates a result holder and calls loadList. loadList
 * raises isLoading, sends the request and, on a reply, posts either the payload's string form or
 * an error text.
 */
package com.obvazo.lab.viewmodel.shopcart;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvazo.lab.entity.request.CartAddRequest;
import com.obvazo.lab.repository.shopcart.ShopCartRepository;

public class CartAddViewModel extends ViewModel {
    private ShopCartRepository repository;
    private MutableLiveData<String> resultMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public CartAddViewModel() {
        repository = new ShopCartRepository();
        isLoading.setValue(false);
    }

    /**
     * The result holder is renewed on every call. The reply is written to whichever holder the
     * field holds when it arrives.
     */
    public LiveData<String> getList(CartAddRequest cartAddRequest) {
        resultMutableLiveData = new MutableLiveData<>();
        loadList(cartAddRequest);
        return resultMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(CartAddRequest cartAddRequest) {
        isLoading.setValue(true);
        // A new error holder per load means getErrorMessage has to be called after this to observe
        // this request's errors.
        errorMessage = new MutableLiveData<>();
        repository.cartAdd(cartAddRequest).observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // On code 200 the payload's toString becomes the result, so its form depends on
                // the runtime type the repository delivers.
                if (response.getCode() == 200) {
                    resultMutableLiveData.setValue(response.getData().toString());
                    errorMessage.setValue(null);
                } else {
                    // A non-200 reply forwards the server message as the error. A null reply gets
                    // the fixed network-error text.
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                errorMessage.setValue("网络错误");
            }
        });
    }
}
