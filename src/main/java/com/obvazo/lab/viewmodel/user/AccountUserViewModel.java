/*
 * Fetches one account's user record through UserRepository.getAccountUser and exposes it, a
 * loading flag and an error text as LiveData. getData creates a new result holder and calls
 * loadList. loadList sets the loading flag, replaces the error holder and observes the repository;
 * the callback clears the flag and then publishes either the converted record or an error.
 * isLoading is one holder shared by every load, while the error holder is renewed on each call, so
 * getErrorMessage has to be read after getData.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.user.AccountUserResponse;
import com.obvazo.lab.repository.user.UserRepository;

public class AccountUserViewModel extends ViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Null until getData runs; loadList's callback dereferences it on success.
     */
    private MutableLiveData<AccountUserResponse> accountUserResponseMutableLiveData;
    private UserRepository repository;

    public AccountUserViewModel() {
        this.repository = new UserRepository();
        isLoading.setValue(false);
    }

    public LiveData<AccountUserResponse> getData(String account) {
        accountUserResponseMutableLiveData = new MutableLiveData<>();
        loadList(account);
        return accountUserResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(String account) {
        isLoading.setValue(true);
        // Any observer attached to the previous error holder stops receiving updates from this
        // point.
        errorMessage = new MutableLiveData<>();
        repository.getAccountUser(account).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // With code 200 and convertible data, the record is published and the error is set
                // to null so the screen can clear an earlier message.
                if (response.getCode() == 200) {
                    AccountUserResponse res = convert(response.getData());
                    if (res != null) {
                        accountUserResponseMutableLiveData.setValue(res);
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
     * A JSON round trip turns the generic data object into AccountUserResponse; missing data
     * yields null and the fixed load-failure text.
     */
    public static AccountUserResponse convert(Object response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        return gson.fromJson(json, AccountUserResponse.class);
    }
}
