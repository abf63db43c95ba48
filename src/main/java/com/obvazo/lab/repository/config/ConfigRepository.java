/*
 * Turns configuration requests from RetrofitClient.getConfigService() into LiveData. Each method
 * enqueues one call and at once returns a new MutableLiveData that later receives a single value.
 * A 2xx reply with a body is posted as it is, whatever its code. An HTTP error status, an empty
 * body, a transport error or a decode failure posts null instead, so observers must null-check
 * before reading getCode. The class keeps no state: each call is a separate request with its own
 * holder, and an observer attached after the value arrived still gets it because LiveData keeps
 * its latest value.
 */
package com.obvazo.lab.repository.config;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.network.retrofit.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * desc: 配置 仓库
 */
public class ConfigRepository {

    public MutableLiveData<NormalResponse> getBottomNavigation() {
        // The holder starts with no value at all, which observers can tell apart from the null
        // that signals failure.
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        // enqueue returns at once and runs the request in the background. The setValue calls in
        // the callbacks need the main thread, which holds only while the callback is delivered
        // there.
        RetrofitClient.getConfigService().getBottomNavigation().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                // The body is read before the checks, but getCode is called only after the null
                // test, so a missing body cannot throw here.
                final NormalResponse normalResponse = response.body();
                // isSuccessful means an HTTP status from 200 to 299. The second test covers a 2xx
                // reply whose body decoded to nothing, such as a 204.
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    // Both branches post the same object, so a reply carrying code 500 reaches
                    // observers just like one carrying 200, and observers must check getCode
                    // themselves.
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    // A non-2xx status posts null. The error body is never read, so any message
                    // the server sent is not passed on.
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                // Transport errors and failures to decode the body land here and also post null.
                // The Throwable is dropped, so observers see the same null as for an HTTP error.
                liveData.setValue(null);
            }
        });
        return liveData;
    }



    /**
     * The id is forwarded unchanged, with no check here for null or range.
     */
    public MutableLiveData<NormalResponse> getPageInfo(Integer id) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getConfigService().getFrontPageInfo(id).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    public MutableLiveData<NormalResponse> getLoginConfig() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getConfigService().getLoginConfig().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    public MutableLiveData<NormalResponse> agreementUserInfo() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getConfigService().agreementUserInfo().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Follows the same pattern as the methods above, keyed by the caller's string, which is
     * forwarded without checks.
     */
    public MutableLiveData<NormalResponse> systemGet(String key) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getConfigService().systemGet(key).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(@NonNull Call<NormalResponse> call,
                                   @NonNull Response<NormalResponse> response) {
                final NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    int code = normalResponse.getCode();
                    if (code != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<NormalResponse> call, @NonNull Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }
}
