/*
 * Submits an edit of the user's personal info and reports the outcome through a result holder, a
 * loading flag and an error holder. getList creates the result holder and calls loadList, which
 * raises the flag, replaces the error holder, sends the request through UserRepository and
 * observes the reply. Read getErrorMessage only after getList, since each load swaps that holder.
 */
package com.obvazo.lab.viewmodel.user;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvazo.lab.entity.request.EditPersonalInfoRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.repository.user.UserRepository;

public class EditPersonalInfoViewModel extends ViewModel {
    private MutableLiveData<String> resultMutableLiveData;

    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private UserRepository repository;

    public EditPersonalInfoViewModel() {
        repository = new UserRepository();
        isLoading.setValue(false);// 创建视图的时候设置加载状态为false
    }

    // 发起请求，返回的是请求的数据
    public LiveData<String> getList(EditPersonalInfoRequest request) {
        resultMutableLiveData = new MutableLiveData<>();
        // loadList's callback reads resultMutableLiveData and errorMessage when the reply arrives,
        // so if getList runs again before then, the earlier reply lands in the newer holders.
        loadList(request);
        return resultMutableLiveData;
    }

    // 返回加载状态
    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    // 返回错误信息
    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    // 提交个人信息修改
    public void loadList(EditPersonalInfoRequest request) {
        // 请求前，设置加载状态为true
        isLoading.setValue(true);
        // 清空错误信息
        errorMessage = new MutableLiveData<>();

        // 执行网络请求
        LiveData<NormalResponse> respones = repository.userEdit(request);
        // 观察请求结果
        respones.observeForever(response -> {
            Log.e("信息", String.valueOf(response));
            // 请求后，设置加载状态为false
            isLoading.setValue(false);
            // 判断response是不是为空
            if (response != null) {
                // 判断code，业务成功
                if (response.getCode() == 200) {
                    // Success carries no data; the result holder just receives a value to signal
                    // the edit went through, and the error is cleared. Failures leave the result
                    // holder untouched.
                    resultMutableLiveData.setValue("");
                    // 清空错误信息
                    errorMessage.setValue(null);
                } else {
                    // 返回错误信息
                    errorMessage.setValue(response.getMessage());
                }
            } else {
                // 返回错误信息
                errorMessage.setValue("网络错误");
            }
        });
    }

}
