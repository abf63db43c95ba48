/*
 * Loads one page of benefit entries from UserRepository.flowGet and exposes the entries, a loading
 * flag and an error text as LiveData. getList makes a fresh holder for each page request and calls
 * loadList with the paging and status arguments. loadList captures that load's result and error
 * holders in locals before subscribing, so the callback always writes into them. The callback
 * converts the data into a BenefitResponse and publishes only its list. isLoading is a single
 * holder shared across loads, so whichever answer arrives first clears it.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.user.BenefitResponse;
import com.obvazo.lab.model.user.Benefit;
import com.obvazo.lab.repository.user.UserRepository;

import java.util.List;

public class BenefitListViewModel extends ViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private MutableLiveData<List<Benefit>> benefitListMutableLiveData;
    private UserRepository repository;

    public BenefitListViewModel() {
        this.repository = new UserRepository();
        isLoading.setValue(false);
    }

    /**
     * For example, getList(1, 20, 0) returns a new holder that receives only page 1 of size 20 for
     * status 0; all three values go to the repository unchanged.
     */
    public LiveData<List<Benefit>> getList(Integer pageNum, Integer pageSize, Integer status) {
        benefitListMutableLiveData = new MutableLiveData<>();
        loadList(pageNum, pageSize, status);
        return benefitListMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(Integer pageNum, Integer pageSize, Integer status) {
        isLoading.setValue(true);
        // Replaced per load; observe getErrorMessage() after this call. The answer goes into this
        // load's LiveData even when a newer load has replaced the fields.
        errorMessage = new MutableLiveData<>();
        // These locals must be read after errorMessage is replaced above, so that error refers to
        // the holder getErrorMessage now returns.
        MutableLiveData<List<Benefit>> result = benefitListMutableLiveData;
        MutableLiveData<String> error = errorMessage;
        repository.flowGet(pageNum, pageSize, status).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    BenefitResponse res = convert(response.getData());
                    if (res != null) {
                        // Only the entry list leaves the BenefitResponse; any other fields it
                        // carries are not exposed. If the list is null, null is published with a
                        // cleared error.
                        result.setValue(res.getList());
                        error.setValue(null);
                    } else {
                        error.setValue("加载信息失败");
                    }
                } else {
                    error.setValue(response.getMessage());
                }
            } else {
                error.setValue("网络错误");
            }
        });
    }

    /**
     * Gson rebuilds the wrapper object from the untyped data via a JSON round trip. Null data
     * gives null and the failure branch.
     */
    public static BenefitResponse convert(Object response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        return gson.fromJson(json, BenefitResponse.class);
    }
}
