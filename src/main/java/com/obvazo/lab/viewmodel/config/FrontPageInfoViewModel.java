/*
 * Loads the front-page information for a given page from ConfigRepository and exposes it, a
 * loading flag and an error message as LiveData. getList creates a fresh result LiveData and
 * starts loadList, whose callback clears the loading flag, binds the response data with convert
 * and posts either the result or an error text.
 */
package com.obvazo.lab.viewmodel.config;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvazo.lab.entity.response.config.FrontPageInfoResponse;
import com.obvazo.lab.repository.config.ConfigRepository;

public class FrontPageInfoViewModel extends ViewModel {

    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private MutableLiveData<FrontPageInfoResponse> frontPageInfoResponseMutableLiveData;

    private ConfigRepository repository;


    public FrontPageInfoViewModel() {
        repository = new ConfigRepository();
        // setValue must be called on the main thread, so the ViewModel has to be created there.
        isLoading.setValue(false);
    }

    public LiveData<FrontPageInfoResponse> getList(Integer page) {
        // Each call replaces the result LiveData, so an earlier returned instance gets no later
        // pages; getList must run before loadList, whose callback writes into this field.
        frontPageInfoResponseMutableLiveData = new MutableLiveData<>();
        loadList(page);
        return frontPageInfoResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }


    public void loadList(Integer page) {
        isLoading.setValue(true);
        // A new error LiveData is made on every load, so callers should fetch it through
        // getErrorMessage after the load starts.
        errorMessage = new MutableLiveData<>();
        // The page is passed straight to the repository. A null response gives the network-error
        // text, code 200 with a bound result posts it and clears the error, 200 binding to null
        // gives the load-failure text, and any other code passes on the server's message.
        repository.getPageInfo(page).observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {

                    FrontPageInfoResponse result = convert(response.getData());
                    if (result != null) {
                        frontPageInfoResponseMutableLiveData.setValue(result);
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

    public static FrontPageInfoResponse convert(Object data) {
        //convert data to FrontPageInfoResponse
        Gson gson = new Gson();
        String json = null;
        try {
            json = gson.toJson(data);
            // Round-trips the data through JSON to bind it to the response class; a
            // JsonSyntaxException is rethrown unchecked, so it escapes the observer callback
            // instead of setting an error message.
            return gson.fromJson(json, FrontPageInfoResponse.class);
        } catch (JsonSyntaxException e) {
            throw new RuntimeException(e);
        }
    }

}
