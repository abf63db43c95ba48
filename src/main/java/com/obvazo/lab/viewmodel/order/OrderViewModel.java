/*
 * Loads one page of orders filtered by status and exposes the resulting list, a loading flag and
 * an error message as LiveData. getList creates a new list LiveData, and loadList captures it and
 * the freshly created error LiveData in locals before subscribing forever to the repository call.
 * The response is converted with Gson into an OrderResponse whose list is published. A null list,
 * a null payload, a non-200 code and a missing response each produce a different error text.
 */
package com.obvazo.lab.viewmodel.order;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.order.OrderResponse;
import com.obvazo.lab.model.order.Orders;
import com.obvazo.lab.repository.order.OrderRepository;

import java.util.List;

public class OrderViewModel extends ViewModel {
    private MutableLiveData<List<Orders>>  orderMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private OrderRepository repository = new OrderRepository();

    public OrderViewModel() {
        isLoading.setValue(false); // 默认加载状态为 false
    }

    /**
     * currentPage and page_size are passed to the repository unchanged. Each call returns a new
     * LiveData, which only that call's answer feeds.
     */
    public LiveData<List<Orders>> getList(String status,Integer currentPage,Integer page_size) {
        orderMutableLiveData = new MutableLiveData<>();
        loadList(status,currentPage,page_size);
        return  orderMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(String status,Integer currentPage,Integer page_size) {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        // Capturing the current instances in locals ties the callback to this call's LiveData, so
        // a later getList that replaces the fields cannot redirect this response.
        MutableLiveData<List<Orders>> result = orderMutableLiveData;
        MutableLiveData<String> error = errorMessage;
        repository.getOrderList(status, currentPage, page_size).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            // isLoading is shared across calls, so with overlapping requests the first response to
            // arrive turns it off.
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    OrderResponse data = convert(response.getData());
                    if (data!= null) {
                        List<Orders> list = data.getList();
                        // A payload that converts but carries no list is reported with its own
                        // message rather than published as an empty list.
                        if (list != null){
                            result.setValue(list);
                            error.setValue(null);
                        } else {
                            error.setValue("加载信息失败");
                        }
                    } else {
                        error.setValue("暂无数据");
                    }
                } else {
                    error.setValue(response.getMessage());
                }
            } else {
                error.setValue("网络错误");
            }
        });
    }

    public static OrderResponse convert(Object data) {
        Gson gson = new Gson();

        // 将 Object 转化为 JSON 字符串
        String json = gson.toJson(data);

        // 将 JSON 字符串转换为 OrderResponse
        return gson.fromJson(json, OrderResponse.class);
    }


}
