/*
 * Loads one order's detail by order number and publishes it as an OrderDetail, together with
 * loading and error LiveData for the screen. getData creates the result LiveData, and loadList
 * sets loading to true, creates a new error LiveData and subscribes forever to the repository's
 * answer. When it arrives, loading goes back to false and one outcome is posted. That outcome is
 * the converted detail with a cleared error, a no-data text when conversion yields null, the
 * server message for a non-200 code, or a network-error text when the response is null.
 */
package com.obvazo.lab.viewmodel.order;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.model.order.OrderDetail;
import com.obvazo.lab.repository.order.OrderRepository;

public class OrderDetailViewModel extends ViewModel {
    private MutableLiveData<OrderDetail> orderMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private OrderRepository repository = new OrderRepository();

    public OrderDetailViewModel() {
        isLoading.setValue(false); // 默认加载状态为 false
    }

    public LiveData<OrderDetail> getData(String order_no) {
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
        // A fresh instance per load, so getErrorMessage must be read after getData to observe this
        // load's errors.
        errorMessage = new MutableLiveData<>();
        repository.orderDetail(order_no).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    OrderDetail data = convert(response.getData());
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

    public static OrderDetail convert(Object data) {
        Gson gson = new Gson();
        // 将 Object 转化为 JSON 字符串
        String json = gson.toJson(data);
        // 将 JSON 字符串转换为 OrderDetail
        return gson.fromJson(json, OrderDetail.class);
    }


}
