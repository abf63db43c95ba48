/*
 * Loads the summed wallet income figure through UserRepository.walletFlowIncomeSum and exposes it
 * as LiveData of FlowIncomeSumResponse. getList creates the result holder and triggers loadList.
 * An observeForever observer on the repository's LiveData then clears the loading flag and sends
 * either the parsed reply to the result or an error text to errorMessage.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.FlowIncomeSumResponse;
import com.obvazo.lab.repository.user.UserRepository;

public class WalletFlowIncomeSumViewModel extends ViewModel {
    /**
     * Null until getList runs; the observer in loadList writes to whichever holder the field
     * points to when the reply arrives.
     */
    private MutableLiveData<FlowIncomeSumResponse> flowIncomeSumResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading;

    private MutableLiveData<String> errorMessage;

    private UserRepository repository = new UserRepository();

    public WalletFlowIncomeSumViewModel() {

        isLoading = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        // Starts at false so the flag has a value before the first request.
        isLoading.setValue(false);
    }

    public LiveData<FlowIncomeSumResponse> getList() {
        flowIncomeSumResponseMutableLiveData = new MutableLiveData<>();
        loadList();
        return flowIncomeSumResponseMutableLiveData;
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
        LiveData<NormalResponse> observable = repository.walletFlowIncomeSum();
        // The observer stays registered after the reply, so if the repository LiveData emits
        // again, the result and flags are updated again.
        observable.observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {

                    FlowIncomeSumResponse data = convert(response.getData());
                    if (data != null) {
                        flowIncomeSumResponseMutableLiveData.setValue(data);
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
     * Gson maps the JSON field names onto FlowIncomeSumResponse; fields absent from the JSON are
     * left at their default values.
     */
    public static FlowIncomeSumResponse convert(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return gson.fromJson(json, FlowIncomeSumResponse.class);
    }
}
