/*
 * Fetches the data that LianlianAccountResponse holds from UserRepository and exposes it, a
 * loading flag and an error text as LiveData. getList creates the result holder and calls
 * loadList; loadList raises the flag, replaces the error holder and observes the repository reply.
 * A 200 reply that converts is posted whole with the error cleared; a null conversion, another
 * code or a null reply posts only an error text.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.LianlianAccountResponse;
import com.obvazo.lab.repository.user.UserRepository;

public class LianlianAccountViewModel extends ViewModel {
    /**
     * Replaced by each getList; the reply callback reads this field when it fires, so a reply goes
     * to whichever holder is current at that moment.
     */
    private MutableLiveData<LianlianAccountResponse> lianlianAccountResponseMutableLiveData;

    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private UserRepository repository;

    public LianlianAccountViewModel() {
        repository = new UserRepository();
        isLoading.setValue(false);// 创建视图的时候设置加载状态为false
    }

    // 发起请求，返回的是请求的数据
    public LiveData<LianlianAccountResponse> getList() {
        // loadList's callback posts into this field, so loadList called alone, before any getList,
        // finds it null.
        lianlianAccountResponseMutableLiveData = new MutableLiveData<>();
        loadList();
        return lianlianAccountResponseMutableLiveData;
    }

    // 返回加载状态
    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    // 返回错误信息
    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    // 加载连连账户信息
    public void loadList() {
        // 请求前，设置加载状态为true
        isLoading.setValue(true);
        // 清空错误信息
        errorMessage = new MutableLiveData<>();

        // 执行网络请求
        LiveData<NormalResponse> respones = repository.lianlianAccount();
        // 观察请求结果
        respones.observeForever(response -> {
            // Logs the full response's string form, or "null" when absent.
            Log.e("信息", String.valueOf(response));
            // 请求后，设置加载状态为false
            isLoading.setValue(false);
            // 判断response是不是为空
            if (response != null) {
                // 判断code，业务成功
                if (response.getCode() == 200) {
                    // 转为响应对象
                    LianlianAccountResponse lianlianAccountResponse = convert(response.getData());
                    // 判断是否为空
                    if (lianlianAccountResponse != null) {
                        // The whole converted object is posted, not a list taken from it.
                        lianlianAccountResponseMutableLiveData.setValue(lianlianAccountResponse);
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
     * Serializes the untyped data and parses it back as LianlianAccountResponse; null data gives
     * null, which loadList treats as a failed load.
     */
    public static LianlianAccountResponse convert(Object data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        return gson.fromJson(json, LianlianAccountResponse.class);
    }
}
