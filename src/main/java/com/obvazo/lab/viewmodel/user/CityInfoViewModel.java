/*
 * Loads the regions under a province from the one-argument UserRepository.cityList and exposes
 * them, a loading flag and an error text as LiveData. getList creates a fresh list holder and
 * calls loadList. loadList pins that holder and the new error holder in locals before observing
 * the repository, so the answer always lands in the holders of the load that asked for it. The
 * callback clears the shared isLoading, converts the data into Region objects and publishes them,
 * or reports an error.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.model.user.Region;
import com.obvazo.lab.repository.user.UserRepository;

import java.util.List;

public class CityInfoViewModel extends ViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * A new holder is created on every getList call; loadList reads it once, before subscribing.
     */
    private MutableLiveData<List<Region>> regionList;
    private UserRepository repository;

    public CityInfoViewModel() {
        this.repository = new UserRepository();
        isLoading.setValue(false);
    }

    /**
     * Each province id gets its own holder. Calling getList(1) then getList(2) yields two holders,
     * and each receives only its own answer.
     */
    public LiveData<List<Region>> getList(Integer provinceId) {
        regionList = new MutableLiveData<>();
        loadList(provinceId);
        return regionList;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(Integer provinceId) {
        isLoading.setValue(true);
        // New errorMessage per load: fetch it after calling this. The answer goes into this
        // load's LiveData even when a newer load has replaced the fields.
        errorMessage = new MutableLiveData<>();
        MutableLiveData<List<Region>> result = regionList;
        MutableLiveData<String> error = errorMessage;
        repository.cityList(provinceId).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // Code 200 with a non-null converted list is success, and an empty list also
                // counts. Null data gets the fixed load-failure text.
                if (response.getCode() == 200) {
                    List<Region> res = convert(response.getData());
                    if (res != null) {
                        result.setValue(res);
                        error.setValue(null);
                    } else {
                        error.setValue("加载信息失败");
                    }
                } else {
                    error.setValue(response.getMessage());
                }
            } else {
                // Reached only when the repository emits null.
                error.setValue("网络错误");
            }
        });
    }

    /**
     * A TypeToken keeps the Region element type through Gson's JSON round trip, so the list holds
     * Region objects, not maps.
     */
    public static List<Region> convert(Object response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        return gson.fromJson(json, new TypeToken<List<Region>>() {}.getType());
    }
}
