/*
 * Sends a PaymentRequest through OrderRepository and surfaces the resulting PaymentResponse, a
 * loading flag and an error message as LiveData. getData creates the result LiveData that
 * loadList's callback writes to, so getData has to run before loadList. The callback is registered
 * with observeForever and clears loading first. It then publishes the Gson-converted payment data
 * with a null error, or an error text for a null conversion, a non-200 code or a null response.
 */
package com.obvazo.lab.viewmodel.order;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.request.PaymentRequest;
import com.obvazo.lab.entity.response.order.PaymentResponse;
import com.obvazo.lab.repository.order.OrderRepository;

public class PaymentViewModel extends ViewModel {

    private MutableLiveData<PaymentResponse>  paymentMutableLiveData;
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private OrderRepository repository = new OrderRepository();

    public PaymentViewModel() {
        isLoading.setValue(false); // 默认加载状态为 false
    }

    public LiveData<PaymentResponse> getData(PaymentRequest request) {
        paymentMutableLiveData = new MutableLiveData<>();
        loadList(request);
        return  paymentMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(PaymentRequest request) {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        // With observeForever no lifecycle owner is involved, so the callback stays active while
        // the screen is in the background. It must be registered on the main thread.
        repository.payment(request).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    PaymentResponse data = convert(response.getData());
                    if (data!= null) {
                        paymentMutableLiveData.setValue(data);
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

    public static PaymentResponse convert(Object data) {
        Gson gson = new Gson();

        // 将 Object 转化为 JSON 字符串
        String json = gson.toJson(data);

        // 将 JSON 字符串转换为 PaymentResponse
        return gson.fromJson(json, PaymentResponse.class);
    }
}
