/*
 * Loads region entries below a parent id and region type and publishes them, a loading flag and an
 * error text as LiveData. getList creates a holder per request and calls loadList. loadList renews
 * errorMessage and copies both holders into locals before observing the repository, so a later
 * request replacing the fields does not redirect this answer. The callback lowers the shared
 * isLoading flag, converts the data into CityListResponse entries and sets either the result and a
 * null error, or an error text.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.entity.response.user.CityListResponse;
import com.obvazo.lab.repository.user.UserRepository;

import java.util.List;

/**
 * Loads the CityListResponse regions under one parent; unlike CityInfoViewModel it uses the
 * two-argument cityList.
 */
public class CityListViewModel extends ViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private MutableLiveData<List<CityListResponse>> cityListMutableLiveData;
    private UserRepository repository;

    public CityListViewModel() {
        this.repository = new UserRepository();
        isLoading.setValue(false);
    }

    /**
     * New LiveData per call, so each region request has its own holder, which only that request's
     * answer feeds.
     */
    public LiveData<List<CityListResponse>> getList(Integer parentId, Integer regionType) {
        cityListMutableLiveData = new MutableLiveData<>();
        loadList(parentId, regionType);
        return cityListMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    /**
     * Requires getList to have set cityListMutableLiveData, because that field is copied into
     * result before the subscription.
     */
    public void loadList(Integer parentId, Integer regionType) {
        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        // Captured after errorMessage is renewed, so error matches what getErrorMessage returns
        // right after this call.
        MutableLiveData<List<CityListResponse>> result = cityListMutableLiveData;
        MutableLiveData<String> error = errorMessage;
        repository.cityList(parentId, regionType).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() == 200) {
                    List<CityListResponse> res = convert(response.getData());
                    if (res != null) {
                        // An empty list is still success; only null data takes the failure branch.
                        result.setValue(res);
                        error.setValue(null);
                    } else {
                        error.setValue("加载信息失败");
                    }
                } else {
                    // A non-200 code forwards the server's message as the error; the result holder
                    // is left untouched.
                    error.setValue(response.getMessage());
                }
            } else {
                // A null response is shown as the fixed network-error text, and isLoading has
                // already been cleared above.
                error.setValue("网络错误");
            }
        });
    }

    /**
     * The TypeToken gives Gson the element type so each entry becomes a CityListResponse. The JSON
     * literal null converts to null and takes the failure branch.
     */
    public static List<CityListResponse> convert(Object response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        return gson.fromJson(json, new TypeToken<List<CityListResponse>>() {}.getType());
    }
}
