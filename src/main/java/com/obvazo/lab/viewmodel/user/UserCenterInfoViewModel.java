/*
 * Supplies the personal-centre profile for its screen by calling UserRepository.userCenterInfo and
 * mapping the reply onto UserCenterInfoResponse. The screen calls getList to obtain the result
 * LiveData, which also starts the request, and observes getIsLoading and getErrorMessage alongside
 * it. Inside the observer the loading flag is cleared first. The reply then goes either to the
 * result, with the error set to null, or to the error text alone.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.UserCenterInfoResponse;
import com.obvazo.lab.repository.user.UserRepository;

/**
 * 个人中心页——个人信息
 */
public class UserCenterInfoViewModel extends ViewModel {
    private MutableLiveData<UserCenterInfoResponse> userCenterInfoResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading;

    private MutableLiveData<String> errorMessage;

    private UserRepository repository = new UserRepository();

    public UserCenterInfoViewModel() {

        // Both holders are built here so getIsLoading and getErrorMessage return non-null objects
        // even before any load.
        isLoading = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        isLoading.setValue(false);
    }

    public LiveData<UserCenterInfoResponse> getList() {
        userCenterInfoResponseMutableLiveData = new MutableLiveData<>();
        loadList();
        return userCenterInfoResponseMutableLiveData;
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
        LiveData<NormalResponse> observable = repository.userCenterInfo();
        observable.observeForever(response -> {
            // String.valueOf turns a null response into the text "null" instead of throwing.
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {

                    UserCenterInfoResponse personalHomeData = convert(response.getData());
                    if (personalHomeData != null) {
                        userCenterInfoResponseMutableLiveData.setValue(personalHomeData);
                        // Setting null means error observers receive null after a successful load.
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


    public static UserCenterInfoResponse convert(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return gson.fromJson(json, UserCenterInfoResponse.class);
    }
}
