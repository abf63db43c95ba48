/*
 * Changes a cart line's quantity through ShopCartRepository with a CartNumRequest and signals the
 * outcome through LiveData. getList creates a result holder and calls loadList. loadList raises
 * isLoading, sends the change and, on a reply, either emits an empty string as a success signal or
 * posts an error text.
 */
package com.obvazo.lab.viewmodel.shopcart;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvazo.lab.entity.request.CartNumRequest;
import com.obvazo.lab.repository.shopcart.ShopCartRepository;

public class CartNumViewModel extends ViewModel {
    private ShopCartRepository repository;
    private MutableLiveData<String> resultMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public CartNumViewModel() {
        repository = new ShopCartRepository();
        isLoading.setValue(false);
    }

    /**
     * The result field is replaced per call, and the reply goes to whichever holder it points at
     * when the reply arrives.
     */
    public LiveData<String> getList(CartNumRequest cartNumRequest) {
        resultMutableLiveData = new MutableLiveData<>();
        loadList(cartNumRequest);
        return resultMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(CartNumRequest cartNumRequest) {
        isLoading.setValue(true);
        // Because a fresh error holder is created here, getErrorMessage must be called after
        // loadList to see this request's errors.
        errorMessage = new MutableLiveData<>();
        repository.changeCartNum(cartNumRequest).observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // Code 200 is the only success case. Its payload is ignored and an empty string is
                // emitted so observers can react to completion.
                if (response.getCode() == 200) {
                    resultMutableLiveData.setValue("");
                    errorMessage.setValue(null);
                } else {
                    // Any other code forwards the server message as the error. A null reply uses
                    // the fixed network-error text.
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                errorMessage.setValue("网络错误");
            }
        });
    }
}
