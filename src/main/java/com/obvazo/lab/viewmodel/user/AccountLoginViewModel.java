/*
 * Sends an account login request through UserRepository and publishes the outcome on three
 * LiveData holders: the parsed login response, a loading flag and an error text. getList creates a
 * fresh response holder and starts loadList. loadList raises the flag, swaps in a new error holder
 * and observes the repository's LiveData, and its callback lowers the flag and routes the answer
 * by status code. Because errorMessage is replaced on every load, a screen must call
 * getErrorMessage after getList to watch the holder that this load writes to.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.request.AccountLoginRequest;
import com.obvazo.lab.entity.response.user.AccountLoginResponse;
import com.obvazo.lab.repository.user.UserRepository;

public class AccountLoginViewModel extends ViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Only getList sets this field, and loadList's callback writes successes into whatever it
     * holds at that moment, so getList must run before loadList.
     */
    private MutableLiveData<AccountLoginResponse> accountLoginResponseMutableLiveData;
    private UserRepository repository;

    /**
     * setValue is used here and in loadList, so the ViewModel must be created and loads started on
     * the main thread.
     */
    public AccountLoginViewModel() {
        this.repository = new UserRepository();
        isLoading.setValue(false);
    }

    public LiveData<AccountLoginResponse> getList(AccountLoginRequest request) {
        accountLoginResponseMutableLiveData = new MutableLiveData<>();
        loadList(request);
        return accountLoginResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(AccountLoginRequest request) {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        repository.accountLogin(request).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // Only code 200 counts as success. Any other code passes the server's own message
                // to the screen, and a null response gets the fixed network-error text.
                if (response.getCode() == 200) {
                    AccountLoginResponse res = convert(response.getData());
                    if (res != null) {
                        accountLoginResponseMutableLiveData.setValue(res);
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
     * Round-trips the untyped data through JSON so Gson can rebuild it as AccountLoginResponse.
     * Null data serialises to the JSON literal null, parses back to null and takes the
     * load-failure branch.
     */
    public static AccountLoginResponse convert(Object response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        return gson.fromJson(json, AccountLoginResponse.class);
    }
}
