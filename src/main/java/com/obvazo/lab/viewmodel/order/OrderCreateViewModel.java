/*
 * Submits an OrderCreateRequest through OrderRepository and exposes the created order, a loading
 * flag and an error message as LiveData. Callers use getData, which makes a new result LiveData
 * before loadList starts the request, so each submission returns its own stream. The repository's
 * LiveData is observed forever. Its callback turns the loading flag off before branching on the
 * response code, then publishes either the converted OrderCreateResponse or an error string.
 */
package com.obvazo.lab.viewmodel.order;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.request.OrderCreateRequest;
import com.obvazo.lab.entity.response.order.OrderCreateResponse;
import com.obvazo.lab.repository.order.OrderRepository;

public class OrderCreateViewModel extends ViewModel {
    /**
     * Replaced on every getData call; the response callback writes to whichever instance is
     * current when the answer arrives.
     */
    private MutableLiveData<OrderCreateResponse>  orderMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private OrderRepository repository = new OrderRepository();

    public OrderCreateViewModel() {
        isLoading.setValue(false); // 默认加载状态为 false
    }

    public LiveData<OrderCreateResponse> getData(OrderCreateRequest request) {
        orderMutableLiveData = new MutableLiveData<>();
        loadList(request);
        return  orderMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(OrderCreateRequest request) {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        repository.orderCreate(request).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // Only code 200 counts as success; any other code forwards the server's own
                // message as the error.
                if (response.getCode() == 200) {
                    OrderCreateResponse data = convert(response.getData());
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

    public static OrderCreateResponse convert(Object data) {
        Gson gson = new Gson();
        // 将 Object 转化为 JSON 字符串
        String json = gson.toJson(data);
        // 将 JSON 字符串转换为 OrderCreateResponse
        return gson.fromJson(json, OrderCreateResponse.class);
    }


}
