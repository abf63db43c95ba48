/*
 * Logs in with a mobile number and captcha through UserRepository and publishes the login result,
 * a loading flag and an error text as LiveData. getList takes the request, creates a new result
 * holder and calls loadList, which raises the flag, replaces the error holder and observes the
 * repository reply. On a 200 reply the data is converted to LoginMobileCaptchaResponse and posted
 * with the error cleared; a null conversion, another code or a null reply posts only an error
 * text. Read getErrorMessage after getList, since each load swaps that holder.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.request.LoginMobileCaptchaRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.LoginMobileCaptchaResponse;
import com.obvazo.lab.repository.user.UserRepository;

public class PhoneLoginViewModel extends ViewModel {
    /**
     * Replaced on every getList; the reply callback reads the field at the moment the reply
     * arrives.
     */
    private MutableLiveData<LoginMobileCaptchaResponse> loginMobileCaptchaResponseMutableLiveData;

    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private UserRepository repository;

    public PhoneLoginViewModel() {
        repository = new UserRepository();
        isLoading.setValue(false);// 创建视图的时候设置加载状态为false
    }

    // 发起请求，返回的是请求的数据
    public LiveData<LoginMobileCaptchaResponse> getList(LoginMobileCaptchaRequest request) {
        // Must exist before loadList, whose callback posts into this field.
        loginMobileCaptchaResponseMutableLiveData = new MutableLiveData<>();
        loadList(request);
        return loginMobileCaptchaResponseMutableLiveData;
    }

    // 返回加载状态
    public LiveData<Boolean> getIsLoading() {
        // One shared flag across all login attempts.
        return isLoading;
    }

    // 返回错误信息
    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    // 手机验证码登录
    public void loadList(LoginMobileCaptchaRequest request) {
        // 请求前，设置加载状态为true
        isLoading.setValue(true);
        // 清空错误信息
        errorMessage = new MutableLiveData<>();

        // 执行网络请求
        LiveData<NormalResponse> respones = repository.phoneLogin(request);
        // 观察请求结果
        respones.observeForever(response -> {
            // 只记录状态码，不记录登录凭证
            Log.e("信息", String.valueOf(response != null ? response.getCode() : null));
            // 请求后，设置加载状态为false
            isLoading.setValue(false);
            // 判断response是不是为空
            if (response != null) {
                // 判断code，业务成功
                if (response.getCode() == 200) {
                    // 转为响应对象
                    LoginMobileCaptchaResponse loginMobileCaptchaResponse = convert(response.getData());
                    // 判断是否为空
                    if (loginMobileCaptchaResponse != null) {
                        // Posts the whole converted login response; on failure this holder is left
                        // untouched, so observers only see successful logins here.
                        loginMobileCaptchaResponseMutableLiveData.setValue(loginMobileCaptchaResponse);
                        // 清空错误信息
                        errorMessage.setValue(null);
                    } else {
                        // 返回错误信息
                        errorMessage.setValue("加载信息失败");
                    }
                } else {
                    // 返回错误信息
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                // 返回错误信息
                errorMessage.setValue("网络错误");
            }
        });
    }

    /**
     * Serializes the untyped data and reparses it as LoginMobileCaptchaResponse; null data yields
     * null, which loadList reports as a failed load.
     */
    public static LoginMobileCaptchaResponse convert(Object data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        return gson.fromJson(json, LoginMobileCaptchaResponse.class);
    }

}
