/*
 * Loads the user's profile from UserRepository.userInfo and holds it for the screen as LiveData of
 * UserInfoResponse, together with a loading flag and an error text. getList is the entry point: it
 * swaps in a new result holder and calls loadList. The observer in loadList parses the reply and
 * fills either the result or errorMessage. Each getList call starts a new request.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.UserInfoResponse;
import com.obvazo.lab.repository.user.UserRepository;

public class UserInfoViewModel extends ViewModel {
    private MutableLiveData<UserInfoResponse> userInfoResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading;

    private MutableLiveData<String> errorMessage;

    /**
     * One repository per ViewModel instance; it lives as long as the ViewModel.
     */
    private UserRepository repository = new UserRepository();

    public UserInfoViewModel() {

        isLoading = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        isLoading.setValue(false);
    }

    public LiveData<UserInfoResponse> getList() {
        userInfoResponseMutableLiveData = new MutableLiveData<>();
        loadList();
        return userInfoResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList() {
        // setValue is main-thread only, so loadList must be called from the main thread.
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        LiveData<NormalResponse> observable = repository.userInfo();
        observable.observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {

                    // convert gives null when getData is null, which leads to the load-failure
                    // text below.
                    UserInfoResponse data = convert(response.getData());
                    if (data != null) {
                        userInfoResponseMutableLiveData.setValue(data);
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


    public static UserInfoResponse convert(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return gson.fromJson(json, UserInfoResponse.class);
    }
}
