/*
 * Loads the details of one address by id from UserRepository.addressDetail and publishes them with
 * loading and error state as LiveData. getList creates the result holder and calls loadList, which
 * sets isLoading, renews errorMessage and observes the repository. The observer callback clears
 * isLoading, then either publishes the converted Address or writes an error. The callback reads
 * addressMutableLiveData at the moment the answer arrives. The order of calls matters: getList
 * first, then getErrorMessage to reach the current error holder.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.model.user.Address;
import com.obvazo.lab.repository.user.UserRepository;

public class AddressDetailViewModel extends ViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private MutableLiveData<Address> addressMutableLiveData;
    private UserRepository repository;

    public AddressDetailViewModel() {
        this.repository = new UserRepository();
        isLoading.setValue(false);
    }

    /**
     * The id is passed to the repository unchanged; each call returns a new holder that the caller
     * observes.
     */
    public LiveData<Address> getList(Integer addressId) {
        addressMutableLiveData = new MutableLiveData<>();
        loadList(addressId);
        return addressMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(Integer addressId) {
        isLoading.setValue(true);
        // Renewed on every load, so screens must fetch it again after each call.
        errorMessage = new MutableLiveData<>();
        repository.addressDetail(addressId).observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                // Three outcomes: code 200 with data publishes the address, code 200 without data
                // reports the fixed load-failure text, and any other code reports the server's
                // message.
                if (response.getCode() == 200) {
                    Address res = convert(response.getData());
                    if (res != null) {
                        addressMutableLiveData.setValue(res);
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
     * Gson serialises the loose data object and parses it back as Address. JSON null gives null.
     */
    public static Address convert(Object response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        return gson.fromJson(json, Address.class);
    }
}
