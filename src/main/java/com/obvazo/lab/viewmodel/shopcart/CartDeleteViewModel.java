/*
 * Deletes cart entries described by a MoveCollectionRequest through ShopCartRepository and signals
 * completion through LiveData. getList creates a result holder and calls loadList. loadList raises
 * isLoading, sends the delete request and, on a reply, either emits an empty string as the success
 * signal or posts an error text.
 */
package com.obvazo.lab.viewmodel.shopcart;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvazo.lab.entity.request.MoveCollectionRequest;
import com.obvazo.lab.repository.shopcart.ShopCartRepository;

public class CartDeleteViewModel extends ViewModel {
    private ShopCartRepository repository;
    private MutableLiveData<String> resultMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public CartDeleteViewModel() {
        repository = new ShopCartRepository();
        isLoading.setValue(false);
    }

    /**
     * Each call gets a new result holder. The observer writes to the one the field holds when the
     * reply comes back.
     */
    public LiveData<String> getList( MoveCollectionRequest moveCollectionRequest) {
        resultMutableLiveData = new MutableLiveData<>();
        loadList(moveCollectionRequest);
        return resultMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList( MoveCollectionRequest moveCollectionRequest) {
        isLoading.setValue(true);
        // The error holder is replaced per load, so getErrorMessage must be read after this call.
        errorMessage = new MutableLiveData<>();
        repository.cartDelete(moveCollectionRequest).observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // Success carries no data. The empty string only marks that code 200 came back, so
                // observers react to the emission rather than its value.
                if (response.getCode() == 200) {
                    resultMutableLiveData.setValue("");
                    errorMessage.setValue(null);
                } else {
                    // A non-200 code passes on the server message, and a null reply gets the fixed
                    // network-error text.
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                errorMessage.setValue("网络错误");
            }
        });
    }
}
