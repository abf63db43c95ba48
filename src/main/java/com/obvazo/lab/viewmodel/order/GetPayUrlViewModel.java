/*
 * Fetches a payment URL for the given token, method, openId and ifH5 flag and publishes it as a
 * PayUrlResponse, alongside a loading flag and an error message. getData allocates a new result
 * LiveData and calls loadList, which marks loading, replaces errorMessage and observes the
 * repository's LiveData without a lifecycle owner. When a response arrives, loading is cleared
 * first. Code 200 with a convertible payload sets the data and a null error, any other code
 * forwards the server message, and a null response yields the network-error text.
 */
package com.obvazo.lab.viewmodel.order;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.order.PayUrlResponse;
import com.obvazo.lab.repository.order.OrderRepository;

public class GetPayUrlViewModel extends ViewModel {
    private MutableLiveData<PayUrlResponse> payUrlMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private OrderRepository repository = new OrderRepository();

    public GetPayUrlViewModel() {
        isLoading.setValue(false); // 默认加载状态为 false
    }

    public LiveData<PayUrlResponse> getData(String token, String method, String openId, Boolean ifH5) {
        payUrlMutableLiveData = new MutableLiveData<>();
        loadList(token,method,openId,ifH5);
        return  payUrlMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(String token, String method, String openId, Boolean ifH5) {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        // observeForever, like setValue, must be called on the main thread, so loadList and
        // getData belong there too.
        repository.getPayUrl(token,method,openId,ifH5).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    PayUrlResponse data = convert(response.getData());
                    if (data!= null) {
                        payUrlMutableLiveData.setValue(data);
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
     * Round-trips the payload through JSON so that the generic value the repository delivered is
     * rebuilt as a typed PayUrlResponse; JSON fields with no matching Java field are ignored.
     */
    public static PayUrlResponse convert(Object data) {
        Gson gson = new Gson();

        // 将 data 先序列化为 JSON 字符串
        String json = gson.toJson(data);

        // 然后再将 JSON 字符串反序列化为 PayUrlResponse 对象
        return gson.fromJson(json, PayUrlResponse.class);
    }


}
