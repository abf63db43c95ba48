/*
 * Loads the province list from UserRepository and publishes it, a loading flag and an error text
 * as LiveData. getList creates a new list holder and calls loadList, which raises the flag,
 * replaces the error holder and observes the reply. A 200 reply whose data parses as a list of
 * Region is posted with the error cleared; other outcomes post only an error text. Read
 * getErrorMessage after each getList.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.model.user.Region;
import com.obvazo.lab.repository.user.UserRepository;

import java.util.List;

public class ProvinceInfoViewModel  extends ViewModel {
    /**
     * New per getList; the callback writes to whatever holder this field holds when the reply
     * arrives.
     */
    private MutableLiveData<List<Region>> regionList;

    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private UserRepository repository;

    public ProvinceInfoViewModel() {
        repository = new UserRepository();
        isLoading.setValue(false);// 创建视图的时候设置加载状态为false
    }

    // 发起请求，返回的是请求的数据
    public LiveData<List<Region>> getList() {
        // Must be set before loadList, whose callback posts into this field.
        regionList = new MutableLiveData<>();
        loadList();
        return regionList;
    }

    // 返回加载状态
    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    // 返回错误信息
    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    // 加载省份列表
    public void loadList() {
        // 请求前，设置加载状态为true
        isLoading.setValue(true);
        // 清空错误信息
        errorMessage = new MutableLiveData<>();

        // 执行网络请求
        LiveData<NormalResponse> respones = repository.provinceList();
        // 观察请求结果
        respones.observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            // 请求后，设置加载状态为false
            isLoading.setValue(false);
            // 判断response是不是为空
            if (response != null) {
                // 判断code，业务成功
                if (response.getCode() == 200) {
                    // 转为地区列表
                    List<Region> regionList = convert(response.getData());
                    // 判断是否为空
                    if (regionList != null) {
                        // The local list shadows the field, so this. is needed to post to the
                        // holder rather than call setValue on the list.
                        this.regionList.setValue(regionList);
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
     * Reparses the data as a list; the TypeToken subclass carries the element type Region, which a
     * plain List.class could not supply. Null data yields null.
     */
    public static List<Region> convert(Object data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        return gson.fromJson(json, new TypeToken<List<Region>>(){}.getType());
    }
}
