/*
 * Loads the user's activity-page data and exposes it to the screen as LiveData. getList creates a
 * fresh result holder and starts loadList. loadList raises the loading flag and asks
 * UserRepository for the response. Its observer then clears the flag and sends either the parsed
 * body to the result or a message to errorMessage. Calls must come from the main thread, because
 * setValue and observeForever are called directly.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.UserActiveResponse;
import com.obvazo.lab.repository.user.UserRepository;

/**
 * 活动页
 */
public class UserActiveViewModel extends ViewModel {
    private MutableLiveData<UserActiveResponse> userActiveResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading;

    private MutableLiveData<String>errorMessage;

    private UserRepository repository=new UserRepository();

    public UserActiveViewModel() {

        isLoading=new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        isLoading.setValue(false);
    }

    /**
     * Each call hands back a new holder, so observers of an earlier result see no later loads.
     */
    public LiveData<UserActiveResponse> getList(){
        userActiveResponseMutableLiveData=new MutableLiveData<>();
        loadList();
        return userActiveResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(){

        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        LiveData<NormalResponse> observable = repository.userActive();
        observable.observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // Only code 200 counts as success; any other code shows the server's own message.
                if (response.getCode() ==200) {

                    UserActiveResponse data=convert(response.getData());
                    if (data != null) {
                        userActiveResponseMutableLiveData.setValue(data);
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
     * Re-serialises the loosely typed data to JSON and parses it as UserActiveResponse; null data
     * becomes the JSON text "null", which parses back to null.
     */
    public static UserActiveResponse convert(Object object){
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return gson.fromJson(json, UserActiveResponse.class);
    }
}
