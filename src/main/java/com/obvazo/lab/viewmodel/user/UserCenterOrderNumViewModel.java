/*
 * Requests the order counts via UserRepository.userCenterOrderNum and publishes them as an
 * OrderNumResponse. getList replaces the result holder and runs loadList. loadList sets the
 * loading flag. An observer on the repository's LiveData then clears the flag and sorts the reply
 * into success, server error or missing response.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.OrderNumResponse;
import com.obvazo.lab.repository.user.UserRepository;

/**
 * 订单数量
 */
public class UserCenterOrderNumViewModel extends ViewModel {

    /**
     * Replaced on each getList call, so only the latest returned LiveData gets new counts.
     */
    private MutableLiveData<OrderNumResponse> orderNumResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading;

    private MutableLiveData<String>errorMessage;

    private UserRepository repository=new UserRepository();

    public UserCenterOrderNumViewModel() {

        isLoading=new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        isLoading.setValue(false);
    }

    public LiveData<OrderNumResponse> getList(){
        orderNumResponseMutableLiveData=new MutableLiveData<>();
        loadList();
        return orderNumResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(){

        // Set before the request so the flag is true while the reply is pending.
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        LiveData<NormalResponse> observable = repository.userCenterOrderNum();
        observable.observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            // A null response gets a fixed network-error text, while a non-null one with a code
            // other than 200 gets the server's message.
            if (response != null) {
                if (response.getCode() ==200) {

                    OrderNumResponse data=convert(response.getData());
                    if (data != null) {
                        orderNumResponseMutableLiveData.setValue(data);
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
     * A new Gson is made per call; the JSON round trip maps whatever object getData returned onto
     * OrderNumResponse fields.
     */
    public static OrderNumResponse convert(Object object){
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return gson.fromJson(json, OrderNumResponse.class);
    }
}
