package com.obvazo.lab.repository.user;

import androidx.lifecycle.MutableLiveData;

import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.network.retrofit.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntegralRepository {

    public IntegralRepository () {
    }

    /**
     * Page, size, type and action go to the service as given, with no format or range
     * check here. As with the other repositories, null means no usable body, and a non-null value
     * may still carry a non-200 code.
     */
    public MutableLiveData<NormalResponse> integralList(Integer page , Integer pageSize , String type , String action) {
        MutableLiveData<NormalResponse> normalResponseMLD = new MutableLiveData<>();
        RetrofitClient.getIntegralService().integralList(page, pageSize, type, action).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    if (normalResponse.getCode() != 200) {
                        normalResponseMLD.setValue(normalResponse);
                    } else {
                        normalResponseMLD.setValue(normalResponse);
                    }
                } else {
                    normalResponseMLD.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                normalResponseMLD.setValue(null);
            }
        });

        return normalResponseMLD;
    }

}
