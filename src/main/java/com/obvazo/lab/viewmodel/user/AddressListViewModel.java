/*
 * Fetches the user's address list from UserRepository.addressList and exposes the list, a loading
 * flag and an error text as LiveData. getList gives each caller a new list holder and starts
 * loadList. loadList raises isLoading, replaces errorMessage and observes the repository. The
 * callback lowers isLoading and then, for code 200, converts the data into a typed list and
 * publishes it; otherwise it sets an error. Take getErrorMessage only after getList, since the
 * error holder is swapped on every load.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.model.user.Address;
import com.obvazo.lab.repository.user.UserRepository;

import java.util.List;

public class AddressListViewModel extends ViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Filled by loadList's callback on success. It stays null until getList runs, so loadList must
     * not be called before it.
     */
    private MutableLiveData<List<Address>> addressListMutableLiveData;
    private UserRepository repository;

    public AddressListViewModel() {
        this.repository = new UserRepository();
        isLoading.setValue(false);
    }

    public LiveData<List<Address>> getList() {
        addressListMutableLiveData = new MutableLiveData<>();
        loadList();
        return addressListMutableLiveData;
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
        repository.addressList().observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // An empty JSON array converts to an empty list, which is not null and is
                // therefore published as success with a cleared error.
                if (response.getCode() == 200) {
                    List<Address> res = convert(response.getData());
                    if (res != null) {
                        addressListMutableLiveData.setValue(res);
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

    /**
     * The TypeToken keeps the element type Address. A plain List class would leave Gson building
     * generic maps instead of Address objects.
     */
    public static List<Address> convert(Object response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        return gson.fromJson(json, new TypeToken<List<Address>>() {}.getType());
    }
}
