/*
 * Fetches the benefit totals from UserRepository.totalGet and exposes the BenefitTotalResponse, a
 * loading flag and an error text as LiveData. getList creates a new result holder, despite the
 * single object it carries, and calls loadList. loadList sets isLoading, replaces errorMessage and
 * observes the repository. The callback clears the flag and either publishes the converted totals
 * with a null error or sets an error message. Screens must call getErrorMessage after getList,
 * since the error holder changes with every load.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.user.BenefitTotalResponse;
import com.obvazo.lab.repository.user.UserRepository;

public class BenefitTotalViewModel extends ViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Replaced on each getList call; the callback reads the field, not a captured copy, when the
     * answer arrives.
     */
    private MutableLiveData<BenefitTotalResponse> benefitTotalMutableLiveData;
    private UserRepository repository;

    public BenefitTotalViewModel() {
        this.repository = new UserRepository();
        isLoading.setValue(false);
    }

    public LiveData<BenefitTotalResponse> getList() {
        benefitTotalMutableLiveData = new MutableLiveData<>();
        loadList();
        return benefitTotalMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList() {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        repository.totalGet().observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // Code 200 is the only success code; otherwise the server's message is passed
                // through.
                if (response.getCode() == 200) {
                    BenefitTotalResponse res = convert(response.getData());
                    if (res != null) {
                        benefitTotalMutableLiveData.setValue(res);
                        errorMessage.setValue(null);
                    } else {
                        errorMessage.setValue("加载信息失败");
                    }
                } else {
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                // A null response from the repository leads to the fixed network-error text.
                errorMessage.setValue("网络错误");
            }
        });
    }

    /**
     * The JSON round trip lets Gson fill BenefitTotalResponse fields from a map-shaped payload by
     * matching names.
     */
    public static BenefitTotalResponse convert(Object response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        return gson.fromJson(json, BenefitTotalResponse.class);
    }
}
