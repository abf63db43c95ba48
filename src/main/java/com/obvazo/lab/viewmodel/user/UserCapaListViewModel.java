/*
 * Retrieves a list of UserCapa entries from UserRepository.capaList and exposes it as LiveData,
 * with a loading flag and an error text. getList builds a new list holder and triggers loadList.
 * The observer registered there parses the response data into the list or writes a message. An
 * empty list counts as success, since only a null result is rejected.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.model.user.UserCapa;
import com.obvazo.lab.repository.user.UserRepository;

import java.util.List;

public class UserCapaListViewModel extends ViewModel {

    /**
     * Created only in getList; loadList writes to it, so it must run after getList.
     */
    private MutableLiveData<List<UserCapa>> userCapaListMutableLiveData;
    private MutableLiveData<Boolean> isLoading;

    private MutableLiveData<String>errorMessage;

    private UserRepository repository=new UserRepository();

    public UserCapaListViewModel() {

        isLoading=new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        isLoading.setValue(false);
    }

    public LiveData<List<UserCapa>> getList(){
        userCapaListMutableLiveData=new MutableLiveData<>();
        loadList();
        return userCapaListMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(){

        isLoading.setValue(true);
        errorMessage = new MutableLiveData<>();
        LiveData<NormalResponse> observable = repository.capaList();
        observable.observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() ==200) {

                    // A JSON array with two objects yields a two-element list; an empty array
                    // yields an empty list, which is still published.
                    List<UserCapa> data=convert(response.getData());
                    if (data != null) {
                        userCapaListMutableLiveData.setValue(data);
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


    public static List<UserCapa> convert(Object object){
        Gson gson = new Gson();
        String json = gson.toJson(object);
        // The anonymous TypeToken subclass keeps the List<UserCapa> element type, so Gson builds
        // UserCapa objects instead of generic maps.
        return gson.fromJson(json, new TypeToken<List<UserCapa>>() {}.getType());
    }
}
