/*
 * Retrieves the banner list from UserRepository.getBanner and publishes it, a loading flag and an
 * error text as LiveData. getList creates a new list holder and calls loadList. loadList sets
 * isLoading, swaps errorMessage for a new holder and observes the repository's LiveData. The
 * callback lowers the flag, converts the data into Banner objects on code 200 and publishes them,
 * or otherwise writes an error. Observers of the error must call getErrorMessage after getList,
 * because each load replaces the error holder.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.model.user.Banner;
import com.obvazo.lab.repository.user.UserRepository;

import java.util.List;

public class BannerViewModel extends ViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Assigned only in getList; loadList's success path writes to whatever it holds when the
     * answer comes back.
     */
    private MutableLiveData<List<Banner>> bannerListMutableLiveData;
    private UserRepository repository;

    public BannerViewModel() {
        this.repository = new UserRepository();
        isLoading.setValue(false);
    }

    public LiveData<List<Banner>> getList() {
        bannerListMutableLiveData = new MutableLiveData<>();
        loadList();
        return bannerListMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList() {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        // The observer is registered with observeForever, so it fires without any lifecycle owner,
        // including every time the repository's LiveData emits.
        repository.getBanner().observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    List<Banner> res = convert(response.getData());
                    if (res != null) {
                        bannerListMutableLiveData.setValue(res);
                        errorMessage.setValue(null);
                    } else {
                        errorMessage.setValue("加载信息失败");
                    }
                } else {
                    // For a non-200 code, the server's message is shown as is, and it may be null.
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                errorMessage.setValue("网络错误");
            }
        });
    }

    /**
     * The TypeToken carries List<Banner> into Gson so each element is built as a Banner. The JSON
     * literal null yields a null list and the fixed load-failure text.
     */
    public static List<Banner> convert(Object response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        return gson.fromJson(json, new TypeToken<List<Banner>>() {}.getType());
    }
}
