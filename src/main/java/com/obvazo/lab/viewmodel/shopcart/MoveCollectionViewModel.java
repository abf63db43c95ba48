/*
 * Moves cart entries into the collection through ShopCartRepository with a MoveCollectionRequest
 * and reports completion through LiveData. getList creates a result holder and calls loadList.
 * loadList raises isLoading, sends the move and, on a reply, emits an empty string for success or
 * posts an error text.
 */
package com.obvazo.lab.viewmodel.shopcart;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvazo.lab.entity.request.MoveCollectionRequest;
import com.obvazo.lab.repository.shopcart.ShopCartRepository;

public class MoveCollectionViewModel extends ViewModel {
    private ShopCartRepository repository;
    private MutableLiveData<String> resultMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public MoveCollectionViewModel() {
        repository = new ShopCartRepository();
        isLoading.setValue(false);
    }

    /**
     * Every call swaps the result holder. The reply goes to whichever holder the field holds when
     * it arrives, not necessarily the one returned here.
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
        // A new error holder per load means observers must fetch it through getErrorMessage after
        // this call.
        errorMessage = new MutableLiveData<>();
        repository.cartToCollect(moveCollectionRequest).observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // On code 200 the payload is discarded and an empty string is emitted; the
                // emission itself is the success signal.
                if (response.getCode() == 200) {
                    resultMutableLiveData.setValue("");
                    errorMessage.setValue(null);
                } else {
                    // Non-200 codes hand the server message through as the error, and a null reply
                    // gets the fixed network-error text.
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                errorMessage.setValue("网络错误");
            }
        });
    }
}
