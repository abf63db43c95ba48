package com.obvazo.lab.viewmodel.config;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.config.LoginConfigResponse;
import com.obvazo.lab.repository.config.ConfigRepository;

/**
 * Loads the login configuration from ConfigRepository and exposes it, a loading flag and an error
 * message as LiveData. getList creates a fresh result LiveData and starts loadList, whose callback
 * clears the loading flag, binds the data with convert and posts either the result or an error
 * text.
 */
public class LoginViewModel extends ViewModel {

    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private MutableLiveData<LoginConfigResponse> loginConfigResponseMutableLiveData;

    private ConfigRepository repository;


    public LoginViewModel() {
        repository = new ConfigRepository();
        // setValue must be called on the main thread, so the ViewModel has to be created there.
        isLoading.setValue(false);
    }

    public LiveData<LoginConfigResponse> getList() {
        // Each call replaces the result LiveData; getList must run before loadList, whose callback
        // writes into this field.
        loginConfigResponseMutableLiveData = new MutableLiveData<>();
        loadList();
        return loginConfigResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }


    public void loadList() {
        isLoading.setValue(true);
        // A new error LiveData is made on every load, so callers should fetch it through
        // getErrorMessage after the load starts.
        errorMessage = new MutableLiveData<>();
        // A null response gives the network-error text, code 200 with a bound result posts it and
        // clears the error, 200 binding to null gives the load-failure text, and any other code
        // passes on the server's message.
        repository.getLoginConfig().observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {

                    LoginConfigResponse result = convert(response.getData());
                    if (result != null) {
                        loginConfigResponseMutableLiveData.setValue(result);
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

    public static LoginConfigResponse convert(Object data) {
        //convert data to LoginConfigResponse
        Gson gson = new Gson();
        // Round-trips the untyped data through JSON to bind it to the response class; null data
        // becomes "null", which Gson reads back as null.
        String json = gson.toJson(data);
        return gson.fromJson(json, LoginConfigResponse.class);
    }

}
