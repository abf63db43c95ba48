/*
 * Requests a computed price from OrderRepository and exposes the outcome through three LiveData
 * streams: the typed price result, a loading flag and an error message. getList creates a fresh
 * result LiveData, then loadList starts the repository call and observes it forever. The callback
 * clears the loading flag, converts the untyped payload with Gson, and publishes either the data
 * or an error text. Because loadList swaps in a new errorMessage instance, getErrorMessage should
 * be called after getList to observe that request's errors.
 */
package com.obvazo.lab.viewmodel.order;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.request.ComputedPriceRequest;
import com.obvazo.lab.entity.response.order.ComputedPriceResponse;
import com.obvazo.lab.repository.order.OrderRepository;

public class ComputedPriceViewModel extends ViewModel {
    private MutableLiveData<ComputedPriceResponse>  computedPriceResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private OrderRepository repository = new OrderRepository();

    public ComputedPriceViewModel() {
        // LiveData setValue must run on the main thread, so this ViewModel has to be created
        // there.
        isLoading.setValue(false); // 默认加载状态为 false
    }

    public LiveData<ComputedPriceResponse> getList(ComputedPriceRequest request) {
        computedPriceResponseMutableLiveData = new MutableLiveData<>();
        loadList(request);
        return  computedPriceResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(ComputedPriceRequest request) {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        // The callback reads the result and error fields when the response arrives, so if getList
        // runs again before then, the earlier response lands in the newer LiveData instances.
        repository.computedPrice(request).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    ComputedPriceResponse data = convert(response.getData());
                    if (data!= null) {
                        computedPriceResponseMutableLiveData.setValue(data);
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

    public static ComputedPriceResponse convert(Object data) {
        Gson gson = new Gson();
        // 将 data 先序列化为 JSON 字符串
        String json = gson.toJson(data);
        // 然后再将 JSON 字符串反序列化为 ComputedPriceResponse 对象
        return gson.fromJson(json, ComputedPriceResponse.class);
    }
}
