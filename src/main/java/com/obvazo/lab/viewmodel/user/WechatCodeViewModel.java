/*
 * Requests a WeChat QR code for a given WechatRequest through UserRepository.getWechatQrcode and
 * exposes the WechatCodeResponse as LiveData. getList and loadList both take the request and pass
 * it unchanged to the repository. getList makes a new result holder before loading. The observer
 * in loadList resets the loading flag and fills either the result or errorMessage.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.request.WechatRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.WechatCodeResponse;
import com.obvazo.lab.repository.user.UserRepository;

/**
 * 微信二维码
 */
public class WechatCodeViewModel extends ViewModel {
    private MutableLiveData<WechatCodeResponse> wechatCodeResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading;


    private MutableLiveData<String>errorMessage;

    private UserRepository repository=new UserRepository();

    public WechatCodeViewModel() {

        isLoading=new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        isLoading.setValue(false);
    }

    /**
     * Each call returns a new holder that carries only the QR code for the request given in that
     * call.
     */
    public LiveData<WechatCodeResponse> getList(WechatRequest request){
        wechatCodeResponseMutableLiveData=new MutableLiveData<>();
        loadList(request);
        return wechatCodeResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(WechatRequest request){

        isLoading.setValue(true);
        // Replaced per load, so read getErrorMessage after calling getList to receive this
        // request's errors.
        errorMessage = new MutableLiveData<>();
        LiveData<NormalResponse> observable = repository.getWechatQrcode(request);
        observable.observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() ==200) {

                    WechatCodeResponse data=convert(response.getData());
                    if (data != null) {
                        wechatCodeResponseMutableLiveData.setValue(data);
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


    public static WechatCodeResponse convert(Object object){
        Gson gson = new Gson();
        String json = gson.toJson(object);
        // When getData is null the result is null, and the load-failure text is set.
        return gson.fromJson(json, WechatCodeResponse.class);
    }
}
