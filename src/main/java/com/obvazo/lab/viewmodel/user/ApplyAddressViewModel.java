/*
 * Looks up an address by apply id through UserRepository.applyAddress and exposes the
 * ApplyAddressResponse with loading and error state. getList creates the result holder and calls
 * loadList. loadList flags loading, renews the error holder and observes the repository. The
 * callback clears the flag, checks for a null response, then the status code, then the converted
 * data, and writes exactly one of the result or the error text. Because errorMessage is a new
 * object after each load, getErrorMessage must be called after getList.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.user.ApplyAddressResponse;
import com.obvazo.lab.repository.user.UserRepository;

public class ApplyAddressViewModel extends ViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Holds an ApplyAddressResponse even though its name says address; getList replaces it on
     * every call.
     */
    private MutableLiveData<ApplyAddressResponse> addressMutableLiveData;
    private UserRepository repository;

    public ApplyAddressViewModel() {
        this.repository = new UserRepository();
        isLoading.setValue(false);
    }

    /**
     * The apply id is a String here, not an Integer as in the other address lookups, and is handed
     * straight to the repository.
     */
    public LiveData<ApplyAddressResponse> getList(String applyId) {
        addressMutableLiveData = new MutableLiveData<>();
        loadList(applyId);
        return addressMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(String applyId) {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        repository.applyAddress(applyId).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // Code 200 without convertible data is treated as a failure and gets the fixed
                // load-failure text.
                if (response.getCode() == 200) {
                    ApplyAddressResponse res = convert(response.getData());
                    if (res != null) {
                        addressMutableLiveData.setValue(res);
                        errorMessage.setValue(null);
                    } else {
                        errorMessage.setValue("加载信息失败");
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
     * Serialise-then-parse with Gson maps the untyped data, typically nested maps from the
     * response wrapper, onto ApplyAddressResponse fields by name.
     */
    public static ApplyAddressResponse convert(Object response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        return gson.fromJson(json, ApplyAddressResponse.class);
    }
}
