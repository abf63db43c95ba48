/*
 * Fetches a pre-order's details by order number and exposes them as a PreOrderResponse with
 * accompanying loading and error LiveData. getData allocates a new result LiveData per request and
 * calls loadList, which raises the loading flag, starts the repository call and observes its
 * LiveData forever. The callback logs every response, lowers the loading flag and then posts
 * either the converted data or an error text. Observers therefore see loading become false before
 * the result or error value arrives.
 */
package com.obvazo.lab.viewmodel.order;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.order.PreOrderResponse;
import com.obvazo.lab.repository.order.OrderRepository;

public class PreOrderDetailViewModel extends ViewModel {
    private MutableLiveData<PreOrderResponse>  orderMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private OrderRepository repository = new OrderRepository();

    public PreOrderDetailViewModel() {
        isLoading.setValue(false); // 默认加载状态为 false
    }

    public LiveData<PreOrderResponse> getData(String order_no) {
        orderMutableLiveData = new MutableLiveData<>();
        loadList(order_no);
        return  orderMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(String order_no) {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        repository.preOrderDetail(order_no).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    PreOrderResponse data = convert(response.getData());
                    if (data!= null) {
                        orderMutableLiveData.setValue(data);
                        errorMessage.setValue(null);
                    } else {
                        errorMessage.setValue("暂无数据");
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
     * Serialising and then parsing the payload lets Gson rebuild an untyped Object as a
     * PreOrderResponse; fields absent from the JSON keep their Java defaults.
     */
    public static PreOrderResponse convert(Object data) {
        Gson gson = new Gson();

        // 将 Object 转化为 JSON 字符串
        String json = gson.toJson(data);

        // 将 JSON 字符串转换为 PreOrderResponse
        return gson.fromJson(json, PreOrderResponse.class);
    }
}
