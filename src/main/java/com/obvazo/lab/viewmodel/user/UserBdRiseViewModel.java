/*
 * Fetches the ratio record from UserRepository.getUserBdRise and publishes it through LiveData for
 * the screen. getList must be called first: it creates the result holder that the observer in
 * loadList writes into, then starts the load. The observer turns the response into either a
 * UserBdRise value or an error text, and it resets the loading flag in every case.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.entity.response.user.UserBdRise;
import com.obvazo.lab.repository.user.UserRepository;

/**
 * 报单加权获取比例
 */
public class UserBdRiseViewModel extends ViewModel {

    private MutableLiveData<UserBdRise> userBdRiseMutableLiveData;
    private MutableLiveData<Boolean> isLoading;

    private MutableLiveData<String>errorMessage;

    private UserRepository repository=new UserRepository();

    public UserBdRiseViewModel() {

        isLoading=new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        // Starts false so an observer attached before any load reads false rather than no value.
        isLoading.setValue(false);
    }

    public LiveData<UserBdRise> getList(){
        userBdRiseMutableLiveData=new MutableLiveData<>();
        loadList();
        return userBdRiseMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void loadList(){

        isLoading.setValue(true);
        // A new error holder is made per load, so observers must fetch getErrorMessage after
        // loadList starts in order to receive its messages.
        errorMessage = new MutableLiveData<>();
        LiveData<NormalResponse> observable = repository.getUserBdRise();
        observable.observeForever(response -> {
            Log.e("信息",String.valueOf(response));
            isLoading.setValue(false);
            if (response != null) {
                if (response.getCode() ==200) {

                    UserBdRise data=convert(response.getData());
                    if (data != null) {
                        userBdRiseMutableLiveData.setValue(data);
                        errorMessage.setValue(null);
                    } else {
                        // Reached when the data comes back null after the JSON round trip in
                        // convert, for example when the response carried no data.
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


    public static UserBdRise convert(Object object){
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return gson.fromJson(json, UserBdRise.class);
    }
}
