/*
 * Loads one page of points records from IntegralRepository, filtered by type and action, and
 * republishes the reply on three LiveData holders. getList opens a new list holder and runs
 * loadList, which sets the loading flag, swaps in a new error holder and observes the repository
 * reply with observeForever, so the callback runs without any screen lifecycle. On a 200 reply the
 * data goes through Gson; a usable list is posted and the error cleared, anything else yields an
 * error text. getErrorMessage must be read after each getList.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.IntegralListResponse;
import com.obvazo.lab.model.user.Integral;
import com.obvazo.lab.repository.user.IntegralRepository;

import java.util.List;

/**
 * Loads one page of points records, filtered by type and action. Failures post only to the error
 * LiveData and leave the list holder alone.
 */
public class IntegralListViewModel extends ViewModel {
    private MutableLiveData<List<Integral>> integralListMutableLiveData;

    /**
     * Lives for the whole ViewModel, so one observer sees every load's start and end, unlike the
     * list and error holders.
     */
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private IntegralRepository repository;

    public IntegralListViewModel() {
        repository = new IntegralRepository();
        isLoading.setValue(false);// 创建视图的时候设置加载状态为false
    }

    // 发起请求，返回的是请求的数据
    public LiveData<List<Integral>> getList(Integer page, Integer pageSize, String type, String action) {
        // Each call makes a new holder, which only that call's answer feeds.
        // Calling loadList directly needs getList to have run first.
        integralListMutableLiveData = new MutableLiveData<>();
        loadList(page, pageSize, type, action);
        return integralListMutableLiveData;
    }

    // 返回加载状态
    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    // 返回错误信息
    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    // 加载积分列表
    public void loadList(Integer page, Integer pageSize, String type, String action) {
        // 请求前，设置加载状态为true
        isLoading.setValue(true);
        // 清空错误信息
        errorMessage = new MutableLiveData<>();
        // Locals pin the holders of this load; a later getList swaps the fields, yet this reply
        // still posts to the ones it started with.
        MutableLiveData<List<Integral>> result = integralListMutableLiveData;
        MutableLiveData<String> error = errorMessage;

        // 获取请求的响应结果
        LiveData<NormalResponse> repones = repository.integralList(page, pageSize, type, action);
        // 观察请求结果
        repones.observeForever(response -> {
            // Logs the whole response's string form, or "null" when none came back.
            Log.e("信息", String.valueOf(response));
            // 请求后，设置加载状态为false
            isLoading.setValue(false);
            // 判断response是不是为空
            if (response != null) {
                // 判断code，业务成功
                if (response.getCode() == 200) {
                    // 转为积分列表响应对象
                    IntegralListResponse integralListResponse = convert(response.getData());
                    // 判断是否为空
                    List<Integral> integrals = integralListResponse != null ? integralListResponse.getList() : null;
                    // A null converted object and a null list inside it both fall to the failure
                    // text, so the list holder only receives non-null lists.
                    if (integrals != null) {
                        result.setValue(integrals);
                        // 清空错误信息
                        error.setValue(null);
                    } else {
                        // 返回错误信息
                        error.setValue("加载信息失败");
                    }
                } else {
                    // 返回错误信息
                    error.setValue(response.getMessage());
                }
            } else {
                // 返回错误信息
                error.setValue("网络错误");
            }
        });
    }

    /**
     * Round-trips the untyped data through JSON to build the typed response; null data yields a
     * null result.
     */
    public static IntegralListResponse convert(Object data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        return gson.fromJson(json, IntegralListResponse.class);
    }

}
