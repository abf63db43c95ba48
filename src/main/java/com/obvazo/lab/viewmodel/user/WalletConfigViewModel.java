/*
 * Fetches the wallet configuration from UserRepository.walletConfig and exposes a single
 * WalletConfigResponse to the screen. The reply's data is parsed as a list and only its first
 * element is published; a null or empty list is reported as a load failure instead. getList
 * creates the result holder and starts loadList, so it has to be called before any direct loadList
 * call.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.WalletConfigResponse;
import com.obvazo.lab.repository.user.UserRepository;

import java.util.List;

/**
 * 钱包配置
 */
public class WalletConfigViewModel extends ViewModel {
    /**
     * Holds one entry, the first of the list the server returns.
     */
    private MutableLiveData<WalletConfigResponse> walletConfigResponseMutableLiveData;
    private MutableLiveData<Boolean> isLoading;


    private MutableLiveData<String>errorMessage;

    private UserRepository repository=new UserRepository();

    public WalletConfigViewModel() {

        isLoading=new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        isLoading.setValue(false);
    }

    public LiveData<WalletConfigResponse> getList(){
        walletConfigResponseMutableLiveData=new MutableLiveData<>();
        loadList();
        return walletConfigResponseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(){

        isLoading.setValue(true);
        // Each load installs a new error holder, so getErrorMessage should be read after loading
        // starts.
        errorMessage = new MutableLiveData<>();
        LiveData<NormalResponse> observable = repository.walletConfig();
        observable.observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() ==200) {

                    List<WalletConfigResponse> data=convert(response.getData());
                    // For example, a list of three configurations publishes the one at index 0,
                    // while an empty array or null sets the load-failure text.
                    if (data != null && !data.isEmpty()) {
                        walletConfigResponseMutableLiveData.setValue(data.get(0));
                        errorMessage.setValue(null);
                    } else {
                        errorMessage.setValue("加载信息失败");
                    }
                } else {
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                errorMessage.setValue("网络错误");
            }
        });
    }


    public static List<WalletConfigResponse> convert(Object object){
        Gson gson = new Gson();
        String json = gson.toJson(object);
        // TypeToken preserves the element type so each list item is built as a
        // WalletConfigResponse.
        return gson.fromJson(json, new TypeToken<List<WalletConfigResponse>>() {}.getType());
    }
}
