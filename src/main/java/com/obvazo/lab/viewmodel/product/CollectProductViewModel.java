/*
 * Sends a request with a product id and the isRemove flag through ProductRepository and turns the
 * reply into LiveData updates. getList makes a fresh result holder and calls loadList. loadList
 * sets isLoading, starts the request and sends each reply either into that result holder or into
 * errorMessage. loadList writes into whichever result holder getList created last, so callers go
 * through getList.
 */
package com.obvazo.lab.viewmodel.product;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvazo.lab.repository.product.ProductRepository;

public class CollectProductViewModel extends ViewModel {
    private ProductRepository repository;
    private MutableLiveData<String> resultMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public CollectProductViewModel() {
        repository = new ProductRepository();
        isLoading.setValue(false);
    }

    /**
     * The result field is replaced on every call, and the observer reads the field when the reply
     * arrives. The LiveData returned here therefore only gets a value if no later call has
     * replaced it by then.
     */
    public LiveData<String> getList(Integer id, Boolean isRemove) {
        resultMutableLiveData = new MutableLiveData<>();
        loadList(id,isRemove);
        return resultMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(Integer id, Boolean isRemove) {
        isLoading.setValue(true);
        // Each load swaps in a new error holder. An observer attached to an earlier
        // getErrorMessage result does not hear about this load, so getErrorMessage has to be read
        // after this call.
        errorMessage = new MutableLiveData<>();
        // observeForever needs no lifecycle owner. isLoading goes back to false on every reply,
        // including a null one.
        repository.collectProduct(id,isRemove).observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // Only code 200 counts as success. The server's message becomes the result and
                // null is posted as the error. Any other code forwards the message as the error.
                if (response.getCode() == 200) {
                    resultMutableLiveData.setValue(response.getMessage());
                    errorMessage.setValue(null);
                } else {
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                // A null reply is reported with a fixed network-error text.
                errorMessage.setValue("网络错误");
            }
        });
    }
}
