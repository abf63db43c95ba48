/*
 * Fetches one page of customers matching a keyword and publishes the list, a loading flag and an
 * error text as LiveData. getList makes a new list holder and runs loadList, which raises the
 * flag, swaps in a new error holder, asks UserRepository for the page and observes the reply. The
 * reply lowers the flag, then posts either the converted list with a cleared error, or only an
 * error text. Call getErrorMessage after getList, because every load replaces the error holder.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.CustumerResponse;
import com.obvazo.lab.model.user.Custumer;
import com.obvazo.lab.repository.user.UserRepository;

import java.util.List;

public class CustumerListViewModel extends ViewModel {
    private MutableLiveData<List<Custumer>> custumerListMutableLiveData;

    /**
     * One holder for the life of the ViewModel, unlike the list and error holders, so a single
     * observer sees every load start and finish.
     */
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private UserRepository repository;

    public CustumerListViewModel() {
        repository = new UserRepository();
        // setValue must run on the main thread, so this ViewModel has to be built there.
        isLoading.setValue(false);// 创建视图的时候设置加载状态为false
    }

    // 发起请求，返回的是请求的数据
    public LiveData<List<Custumer>> getList(Integer page, Integer pageSize, String keyword) {
        // Each call makes a new holder, which only that call's answer feeds.
        // Calling loadList directly needs getList to have run first.
        custumerListMutableLiveData = new MutableLiveData<>();
        loadList(page, pageSize, keyword);
        return custumerListMutableLiveData;
    }

    // 返回加载状态
    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    // 返回错误信息
    public LiveData<String> getErrorMessage() {
        // loadList replaces this field, so fetch it again after each load; an older reference gets
        // only its own load's message.
        return errorMessage;
    }

    // 加载客户列表
    public void loadList(Integer page, Integer pageSize, String keyword) {
        // 请求前，设置加载状态为true
        isLoading.setValue(true);
        // 清空错误信息
        errorMessage = new MutableLiveData<>();
        // Copying both holders into locals pins this reply to them, so a later getList that
        // replaces the fields cannot redirect it.
        MutableLiveData<List<Custumer>> result = custumerListMutableLiveData;
        MutableLiveData<String> error = errorMessage;

        // 执行网络请求
        LiveData<NormalResponse> respones = repository.getInviteInfo(page, pageSize, keyword);
        // 观察请求结果
        respones.observeForever(response -> {
            // Logs the response's string form, or "null" when the repository gave none.
            Log.e("信息", String.valueOf(response));
            // 请求后，设置加载状态为false
            isLoading.setValue(false);
            // 判断response是不是为空
            if (response != null) {
                // 判断code，业务成功
                if (response.getCode() == 200) {
                    // 转为响应对象
                    CustumerResponse custumerResponse = convert(response.getData());
                    // 判断是否为空
                    if (custumerResponse != null) {
                        // A 200 reply whose data converts posts its list even if that list is
                        // null; only a null converted object counts as failure here.
                        result.setValue(custumerResponse.getList());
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
     * Serializes the untyped data to JSON and parses it back as the response class. Null data
     * gives the JSON "null", hence a null result, which loadList reports as a load failure.
     */
    public static CustumerResponse convert(Object data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        return gson.fromJson(json, CustumerResponse.class);
    }
}
