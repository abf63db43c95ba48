/*
 * Loads product registrations for a tag id and two level ids from UserRepository and publishes the
 * list, a loading flag and an error text as LiveData. getList creates a fresh list holder and runs
 * loadList, which raises the flag, replaces the error holder and observes the repository reply. A
 * 200 reply that converts posts its list and clears the error; other outcomes post only an error
 * text. getErrorMessage must be called after getList to see that load's messages.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.ProductRegisterResponse;
import com.obvazo.lab.model.user.ProductRegister;
import com.obvazo.lab.repository.user.UserRepository;

import java.util.List;

/**
 * Loads the product registrations for a tag and level ids. Failures post only to the error LiveData
 * and leave the list holder unchanged.
 */
public class ProductRegisterViewModel extends ViewModel {
    /**
     * New per getList; the callback reads this field at reply time, so it must be set before
     * loadList runs.
     */
    private MutableLiveData<List<ProductRegister>> productRegisterMutableLiveData;

    /**
     * Kept for the whole ViewModel, so a single observer tracks every load.
     */
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private UserRepository repository;

    public ProductRegisterViewModel() {
        repository = new UserRepository();
        isLoading.setValue(false);// 创建视图的时候设置加载状态为false
    }

    // 发起请求，返回的是请求的数据
    public LiveData<List<ProductRegister>> getList(Integer tagId, Integer riseCapaId, String capaId) {
        productRegisterMutableLiveData = new MutableLiveData<>();
        // The callback reads the fields rather than copies, so a second getList before the first
        // reply redirects that reply to the newer holders.
        loadList(tagId, riseCapaId, capaId);
        return productRegisterMutableLiveData;
    }

    // 返回加载状态
    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    // 返回错误信息
    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    // 加载产品注册列表
    public void loadList(Integer tagId, Integer riseCapaId, String capaId) {
        // 请求前，设置加载状态为true
        isLoading.setValue(true);
        // 清空错误信息
        errorMessage = new MutableLiveData<>();

        // 执行网络请求
        LiveData<NormalResponse> respones = repository.productList(tagId, riseCapaId, capaId);
        // 观察请求结果
        respones.observeForever(response -> {
            // Logs the response's string form, or "null" when absent.
            Log.e("信息", String.valueOf(response));
            // 请求后，设置加载状态为false
            isLoading.setValue(false);
            // 判断response是不是为空
            if (response != null) {
                // 判断code，业务成功
                if (response.getCode() == 200) {
                    // 转为响应对象
                    ProductRegisterResponse productRegisterResponse = convert(response.getData());
                    // 判断是否为空
                    if (productRegisterResponse != null) {
                        // Posts the list from a converted object even if that list is null; only a
                        // null converted object counts as failure.
                        productRegisterMutableLiveData.setValue(productRegisterResponse.getList());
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
     * Round-trips untyped data through JSON into ProductRegisterResponse; null data becomes a null
     * result.
     */
    public static ProductRegisterResponse convert(Object data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        return gson.fromJson(json, ProductRegisterResponse.class);
    }
}
