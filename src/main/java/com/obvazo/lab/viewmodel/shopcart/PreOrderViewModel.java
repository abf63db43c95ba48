/*
 * Sends a PreOrderRequest through ShopCartRepository and publishes the server's answer as a typed
 * PreOrderResponse. getList creates a result holder and calls loadList. loadList raises isLoading,
 * sends the request and, on a reply, converts the payload into the result or posts an error.
 * Unlike the other converting view models, a 200 reply without data reports the server's own
 * message rather than a fixed text.
 */
package com.obvazo.lab.viewmodel.shopcart;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.request.PreOrderRequest;
import com.obvazo.lab.entity.response.shopcart.PreOrderResponse;
import com.obvazo.lab.repository.shopcart.ShopCartRepository;

public class PreOrderViewModel extends ViewModel {
    private ShopCartRepository repository;
    private MutableLiveData<PreOrderResponse> preOrderResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public PreOrderViewModel() {
        repository = new ShopCartRepository();
        isLoading.setValue(false);
    }

    /**
     * The result holder is recreated per call. The reply fills whichever holder the field refers
     * to when it arrives.
     */
    public LiveData<PreOrderResponse> getList(PreOrderRequest preOrderRequest) {
        preOrderResponseMutableLiveData = new MutableLiveData<>();
        loadList(preOrderRequest);
        return preOrderResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(PreOrderRequest preOrderRequest) {
        isLoading.setValue(true);
        // The error holder is renewed per load, so getErrorMessage must be read after this call.
        errorMessage = new MutableLiveData<>();
        repository.preOrder(preOrderRequest).observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    // Data is checked for null before conversion. A 200 reply with no data falls
                    // back to the server message as the error instead of posting a null result.
                    if (response.getData() !=null){
                        // The converted value is posted as is. A payload that parses to an object
                        // with no matching fields still yields a non-null PreOrderResponse.
                        PreOrderResponse preOrderResponse = PreOrderViewModel.convert(response.getData());
                        preOrderResponseMutableLiveData.setValue(preOrderResponse);
                        errorMessage.setValue(null);
                    }else {
                        errorMessage.setValue(response.getMessage());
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
     * Gson serialises the untyped payload to JSON and parses it into PreOrderResponse, matching
     * fields by name and ignoring unknown ones.
     */
    public static PreOrderResponse convert(Object apiResponse) {
        Gson gson = new Gson();
        String json = gson.toJson(apiResponse);
        return gson.fromJson(json, PreOrderResponse.class);
    }
}
