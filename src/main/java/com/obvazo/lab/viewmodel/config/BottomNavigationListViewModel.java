/*
 * Loads the bottom navigation items from ConfigRepository and exposes them, a loading flag and an
 * error message as LiveData. getList creates a fresh LiveData for the items and starts loadList,
 * whose callback clears the loading flag, unpacks the response with convert and posts either the
 * item list or an error text.
 */
package com.obvazo.lab.viewmodel.config;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.config.BottomNavigationResponse;
import com.obvazo.lab.model.config.BottomNavigationItem;
import com.obvazo.lab.repository.config.ConfigRepository;

import java.util.List;

public class BottomNavigationListViewModel extends ViewModel {


    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private MutableLiveData<List<BottomNavigationItem>> bottomNavigationItemList;

    private ConfigRepository repository;


    public BottomNavigationListViewModel() {
        repository = new ConfigRepository();
        // setValue must be called on the main thread, so the ViewModel has to be created there.
        isLoading.setValue(false);
    }

    public LiveData<List<BottomNavigationItem>> getList() {
        // Each call replaces the items LiveData, so an earlier returned instance gets no later
        // results; getList must run before loadList, whose callback writes into this field.
        bottomNavigationItemList = new MutableLiveData<>();
        loadList();
        return bottomNavigationItemList;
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
        // observeForever keeps the observer without any lifecycle owner. A null response gives the
        // network-error text, code 200 with a converted result posts the list and clears the
        // error, 200 converting to null gives the load-failure text, and any other code passes on
        // the server's message.
        repository.getBottomNavigation().observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {

                    BottomNavigationResponse result = convert(response.getData());
                    if (result != null) {
                        bottomNavigationItemList.setValue(result.getBottomNavigationList());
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

    public static BottomNavigationResponse convert(Object data) {
        //convert data to BottomNavigationResponse
        Gson gson = new Gson();
        // Round-trips the untyped data through JSON to bind it to the response class; null data
        // serializes to "null", which Gson reads back as null.
        String json = gson.toJson(data);
        return gson.fromJson(json, BottomNavigationResponse.class);
    }

}
