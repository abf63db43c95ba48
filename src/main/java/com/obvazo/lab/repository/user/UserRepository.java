/*
 * Wraps each call of the user service from RetrofitClient in a LiveData, so callers observe a
 * result instead of handling Retrofit callbacks. Every public method takes the same path: it
 * creates a fresh MutableLiveData, enqueues the service call with the caller's arguments, and
 * returns the LiveData at once. Later, when Retrofit reports back, the method sets exactly one
 * value. A parsed body is published whatever its code field says, while an HTTP error, a missing
 * body or a transport failure all publish null. The class holds no fields, so calls share no state
 * and can be made in any order, and repeating a call sends a new request and yields a new
 * LiveData.
 */
package com.obvazo.lab.repository.user;

import androidx.lifecycle.MutableLiveData;

import com.obvazo.lab.entity.request.AccountLoginRequest;
import com.obvazo.lab.entity.request.AddressAddRequest;
import com.obvazo.lab.entity.request.EditPersonalInfoRequest;
import com.obvazo.lab.entity.request.ForgetPasswordRequest;
import com.obvazo.lab.entity.request.LoginAccountListRequest;
import com.obvazo.lab.entity.request.LoginMobileCaptchaRequest;
import com.obvazo.lab.entity.request.LoginSendCodeRequest;
import com.obvazo.lab.entity.request.ResetPwdRequest;
import com.obvazo.lab.entity.request.UserPhoneCodeRequest;
import com.obvazo.lab.entity.request.UserRegisterValidRequest;
import com.obvazo.lab.entity.request.UserUpdateBindingPhoneCodeRequest;
import com.obvazo.lab.entity.request.WalletTransferRequest;
import com.obvazo.lab.entity.request.WechatRequest;
import com.obvazo.lab.entity.request.WithdrawRequest;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.network.retrofit.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Instances have no state, so one repository can serve several screens and separate instances
 * behave the same; each method only forwards to RetrofitClient.getUserService().
 */
public class UserRepository {

    /**
     * Sends the login request and returns before the server answers, so an observer first sees no
     * value and then exactly one. Observers must treat null as no usable answer, and must read
     * getCode on a non-null body to tell success from a rejection by the server.
     */
    public MutableLiveData<NormalResponse> accountLogin(AccountLoginRequest accountLoginRequest) {
        // A new LiveData per call keeps the results of separate requests apart; two logins in a
        // row give two objects, and an observer on the first never sees the answer to the second.
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        // enqueue runs the request asynchronously, so the return below happens before either
        // callback. The anonymous Callback captures liveData, which is why it is declared final.
        RetrofitClient.getUserService().accountLogin(accountLoginRequest).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                // Retrofit leaves body() null for a non-2xx status, so normalResponse may be null
                // here; it is only dereferenced after the null check on the next line.
                NormalResponse normalResponse = response.body();
                // Both conditions must hold to publish a body. For example, HTTP 200 with a parsed
                // JSON object passes, while HTTP 500, or HTTP 200 with a body that converts to
                // null, falls to the else branch and publishes null.
                if (response.isSuccessful() && null != response.body()) {
                    // The server's own code is compared with 200, but both branches store the same
                    // object. A body with code 401 and one with code 200 therefore reach observers
                    // alike, and deciding on the code is left to the observer.
                    if (normalResponse.getCode() != 200) {
                        // setValue requires the main thread and throws otherwise, so these
                        // callbacks depend on the Retrofit client delivering them there; with a
                        // background callback executor, setValue would throw.
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    // Null here stands for every HTTP-level failure, so the observer cannot see
                    // the status code or errorBody through this method.
                    liveData.setValue(null);
                }
            }

            // Called instead of onResponse when the request could not complete, for example with
            // no network, on a timeout, or with a body the converter could not parse.
            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                // Publishes the same null as an HTTP error, so a dropped connection and a 500 look
                // identical to observers; the Throwable is not kept.
                liveData.setValue(null);
            }
        });
        // Returned before any value is set. LiveData hands its latest value to an observer that
        // becomes active later, so observing after the answer has arrived still delivers it.
        return liveData;
    }

    /**
     * Fetches the user-center info with no arguments. The result handling matches accountLogin:
     * null means an HTTP error, an empty body or a failed request, and any parsed body is passed
     * on whatever its code.
     */
    public MutableLiveData<NormalResponse> userCenterInfo() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        // The request is enqueued as soon as the method is called. Nothing here stores the Call,
        // so the request cannot be delayed or canceled through the returned LiveData.
        RetrofitClient.getUserService().userCenterInfo().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        // A non-200 code is still published as a full body, so a screen showing
                        // this info must check getCode before reading its data.
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                // Nothing here keeps the Call, so requests are never canceled from this class, and
                // this branch runs only for transport or conversion failures.
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * No user identifier is passed from this class; the request carries only what the service
     * method and client add. Each call creates its own LiveData, so a screen that refreshes by
     * calling again must observe the new object.
     */
    public MutableLiveData<NormalResponse> userInfo() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().userInfo().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    // A 401 HTTP status from userInfo lands here and publishes null, while an HTTP
                    // 200 whose body has code 401 publishes the body; an observer sees the two
                    // cases differently.
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }


    /**
     * Requests the province list with no filter. The LiveData receives the whole parsed body, and
     * this class neither extracts nor caches the list, so every call goes back to the network.
     */
    public MutableLiveData<NormalResponse> provinceList() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().provinceList().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * This is the single-argument overload, and it forwards parent to the service method cityList.
     * Calling cityList(5) picks this overload and its endpoint, while cityList(5, 2) picks the
     * two-argument overload, which calls the differently named cityLists.
     */
    public MutableLiveData<NormalResponse> cityList(Integer parent) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        // parent is an Integer and is passed without a null check, so a null parent reaches the
        // service call unchanged.
        RetrofitClient.getUserService().cityList(parent).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Sends the edited personal info as one request object. The object is handed to Retrofit as
     * is, and no field on it is filled in or checked here.
     */
    public MutableLiveData<NormalResponse> userEdit(EditPersonalInfoRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().userEdit(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        // A rejected edit arrives here as a body with a code other than 200 and is
                        // published the same way as an accepted one.
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Calls the service's userCenterOrderNum with no arguments and publishes through the shared
     * pattern; null covers HTTP errors, empty bodies and failures alike.
     */
    public MutableLiveData<NormalResponse> userCenterOrderNum() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().userCenterOrderNum().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * userActive takes no input. Each call enqueues a new request, so calling it twice quickly
     * sends two requests whose answers can arrive in either order, each on its own LiveData.
     */
    public MutableLiveData<NormalResponse> userActive() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().userActive().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * capaList passes no arguments. The body is published without any processing beyond Retrofit's
     * conversion into NormalResponse.
     */
    public MutableLiveData<NormalResponse> capaList() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().capaList().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Both arguments are Strings handed to the service positionally in this order. A call site
     * that swaps pAccount and phone still compiles.
     */
    public MutableLiveData<NormalResponse> verify(String pAccount, String phone) {
        // Neither string is checked for null or emptiness here, so any value the caller gives
        // produces a request.
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().verify(pAccount, phone).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    // A failed verification that the server reports through its own code still
                    // arrives as a non-null body, so null only means the request or the HTTP layer
                    // failed.
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * The types are mixed: node is an Integer while pAccount and iAccount are Strings. All three
     * are forwarded in this order without checks or conversion.
     */
    public MutableLiveData<NormalResponse> relationSlip(String pAccount, Integer node, String iAccount) {
        // For example, relationSlip("a", 2, "b") sends those three values unchanged to the service
        // method of the same name, and a null node passes through as null.
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().relationSlip(pAccount, node, iAccount).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * The request object is forwarded unchanged. Any validation happens on the server, and its
     * outcome appears only in the body's code.
     */
    public MutableLiveData<NormalResponse> userRegisterValid(UserRegisterValidRequest userRegisterRequest) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().userRegisterValid(userRegisterRequest).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * getSystemCapaId takes no arguments and returns the whole body, so any id in it must be read
     * from NormalResponse by the caller.
     */
    public MutableLiveData<NormalResponse> getSystemCapaId() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().getSystemCapaId().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Only tagId, riseCapaId and capaId come from the caller. The last two service arguments are
     * fixed at 1 and 1000 for every call, and a caller cannot change them through this method.
     */
    public MutableLiveData<NormalResponse> productList(Integer tagId, Integer riseCapaId, String capaId) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        // For example, productList(4, null, "7") enqueues the service call with (4, null, "7", 1,
        // 1000).
        RetrofitClient.getUserService().productList(tagId, riseCapaId, capaId, 1, 1000).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * This two-argument overload calls cityLists rather than cityList, so it reaches a different
     * service method from the one-argument overload even though both share a public name. parentId
     * and regionType are forwarded in that order, and since both are Integers a swapped call still
     * compiles.
     */
    public MutableLiveData<NormalResponse> cityList(Integer parentId, Integer regionType) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().cityLists(parentId, regionType).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Adds an address from the request object. addressEdit below takes the same request type, so
     * which action happens depends only on the method called, not on the object.
     */
    public MutableLiveData<NormalResponse> addressAdd(AddressAddRequest addressAddRequest) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().addressAdd(addressAddRequest).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Sends the same AddressAddRequest type as addressAdd, but to the addressEdit service method;
     * the object passes through unchanged.
     */
    public MutableLiveData<NormalResponse> addressEdit(AddressAddRequest addressAddRequest) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().addressEdit(addressAddRequest).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Deletes by id, an Integer forwarded without a null or range check. A null result does not
     * tell whether the delete happened, because onFailure also covers a timeout after the server
     * may have acted.
     */
    public MutableLiveData<NormalResponse> addressDelete(Integer id) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().addressDelete(id).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * addressList takes no arguments. Nothing here updates an earlier list LiveData after
     * addressAdd, addressEdit, addressDelete or setDefaultAddress, so a screen must call this
     * again to see changes.
     */
    public MutableLiveData<NormalResponse> addressList() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().addressList().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Forwards the address id to setDefaultAddress. A null in the LiveData leaves the default
     * unknown, because a timeout can follow a change the server has already applied.
     */
    public MutableLiveData<NormalResponse> setDefaultAddress(Integer id) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().setDefaultAddress(id).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Fetches one address by id. Each call is separate, so this class never links the detail and
     * list results or keeps them in sync.
     */
    public MutableLiveData<NormalResponse> addressDetail(Integer id) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().addressDetail(id).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Sends the phone-code request object. Whether a code was issued is reported only through the
     * body's code, since both code branches publish the body.
     */
    public MutableLiveData<NormalResponse> userPhoneCode(UserPhoneCodeRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().userPhoneCode(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Uses the same request type as userUpdateBinding below but calls the service's
     * userUpdateBindingPhoneCode, so the two differ only in which service method receives the
     * object.
     */
    public MutableLiveData<NormalResponse> userUpdateBindingPhoneCode(UserUpdateBindingPhoneCodeRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().userUpdateBindingPhoneCode(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Calls userUpdateBinding with a UserUpdateBindingPhoneCodeRequest. A caller can pass the same
     * object here and to userUpdateBindingPhoneCode in turn, and each call publishes to its own
     * LiveData.
     */
    public MutableLiveData<NormalResponse> userUpdateBinding(UserUpdateBindingPhoneCodeRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().userUpdateBinding(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * The public name differs from the service method changeTransactionPwd. Both values are
     * Strings passed positionally in the order code, tradePassword, so swapping them at a call site
     * compiles without any warning.
     */
    public MutableLiveData<NormalResponse> changeTransactionPassword(String code, String tradePassword) {
        // Neither string is checked here; a null or any other value is handed to the service call
        // as given, and the server's verdict arrives only through the body's code.
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().changeTransactionPwd(code, tradePassword).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Sends the reset request object unchanged. A rejected reset arrives as a non-null body, so
     * null means only that no usable HTTP answer came back.
     */
    public MutableLiveData<NormalResponse> resetPwd(ResetPwdRequest resetPwdRequest) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().resetPwd(resetPwdRequest).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * walletConfig takes no arguments, and nothing is cached, so each screen that calls it
     * triggers its own request.
     */
    public MutableLiveData<NormalResponse> walletConfig() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().walletConfig().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Calls walletFlowIncomeSum with no arguments. Any sum stays inside the body and is neither
     * read nor converted here.
     */
    public MutableLiveData<NormalResponse> walletFlowIncomeSum() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().walletFlowIncomeSum().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * token_address is forwarded unchanged to applyAddress with no format check here, so any
     * rejection comes back only through the body's code.
     */
    public MutableLiveData<NormalResponse> applyAddress(String token_address) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().applyAddress(token_address).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * payConfig takes no arguments and publishes the whole body; observers read whatever fields
     * they need from it.
     */
    public MutableLiveData<NormalResponse> payConfig() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().payConfig().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Looks up by the account string, which is forwarded unchanged. If the server answers an
     * unknown account with a body, that body is published like any other, so observers must check
     * the code rather than test for null.
     */
    public MutableLiveData<NormalResponse> getAccountUser(String account) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().getAccountUser(account).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * getPayPwd takes no arguments. As with every method here, each call yields one value, which
     * is null for any HTTP or transport failure.
     */
    public MutableLiveData<NormalResponse> getPayPwd() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().getPayPwd().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Sends the transfer request object. A null in the LiveData after a timeout does not show
     * whether the transfer was applied, so a caller cannot read null as proof that nothing
     * happened.
     */
    public MutableLiveData<NormalResponse> walletTransfer(WalletTransferRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().walletTransfer(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        // A transfer the server declines still reaches observers as a body; only
                        // its code separates it from an accepted one.
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * lianlianInfo takes no arguments and forwards straight to the service method of the same
     * name.
     */
    public MutableLiveData<NormalResponse> lianlianInfo() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().lianlianInfo().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * money is a String passed without parsing or checking, so a value such as "12.50" reaches the
     * service exactly as given, and any number format rules are left to the server.
     */
    public MutableLiveData<NormalResponse> walletDrawEd(String money) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().walletDrawEd(money).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Sends the withdraw request object. As with walletTransfer, a null value can follow a request
     * the server did process, since onFailure also covers timeouts.
     */
    public MutableLiveData<NormalResponse> walletWithdraw(WithdrawRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().walletWithdraw(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    // Observers of walletWithdraw get the same object type for every outcome the
                    // server reports, so they must branch on getCode, not on whether a value is
                    // present.
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * lianlianAccount takes no arguments. It is handled exactly like lianlianInfo, but the two
     * calls are independent and can finish in either order.
     */
    public MutableLiveData<NormalResponse> lianlianAccount() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().lianlianAccount().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * performanceInfo takes no arguments. A screen that refreshes it gets a new LiveData each time
     * and must observe that one.
     */
    public MutableLiveData<NormalResponse> performanceInfo() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().performanceInfo().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * getBanner takes no arguments. A failed load publishes null, so a view using this result must
     * handle null before reading the body.
     */
    public MutableLiveData<NormalResponse> getBanner() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().getBanner().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Forwards the WechatRequest object to getWechatQrcode. The body is published as received, and
     * nothing here reads or stores its contents.
     */
    public MutableLiveData<NormalResponse> getWechatQrcode(WechatRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().getWechatQrcode(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }


    /**
     * getUserBdRise takes no arguments and forwards to the service method of the same name.
     */
    public MutableLiveData<NormalResponse> getUserBdRise() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().getUserBdRise().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Sends the login code request object. A refusal by the server arrives as a body with a
     * non-200 code, not as null.
     */
    public MutableLiveData<NormalResponse> loginSendCode(LoginSendCodeRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().loginSendCode(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * The public name getAccountList differs from the service method loginAccountList that it
     * calls; the request object is forwarded unchanged.
     */
    public MutableLiveData<NormalResponse> getAccountList(LoginAccountListRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().loginAccountList(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Calls phoneLogin with a LoginMobileCaptchaRequest. Like accountLogin, it only publishes the
     * body and stores nothing about the login, so keeping any returned data is up to the observer.
     */
    public MutableLiveData<NormalResponse> phoneLogin(LoginMobileCaptchaRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().phoneLogin(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    // A login the server rejects is published here as its body, just as in
                    // accountLogin.
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Forwards the account string to checkAccount. The outcome sits in the body, and a null value
     * means only that no usable answer arrived.
     */
    public MutableLiveData<NormalResponse> checkAccount(String account) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().checkAccount(account).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Sends the ForgetPasswordRequest unchanged to forgotPassword, a separate service method from
     * resetPwd above, each with its own request type.
     */
    public MutableLiveData<NormalResponse> forgotPassword(ForgetPasswordRequest request) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().forgotPassword(request).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * pageNo, pageSize and name are forwarded in that order with no defaults or checks; for
     * example, getInviteInfo(2, 20, null) sends 2, 20 and null unchanged.
     */
    public MutableLiveData<NormalResponse> getInviteInfo(Integer pageNo, Integer pageSize, String name) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().getInviteInfo(pageNo, pageSize, name).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * flowGet takes pageNo, pageSize and status, all Integers, so any permutation compiles. Each
     * page request returns its own LiveData, and merging pages is left to the caller.
     */
    public MutableLiveData<NormalResponse> flowGet(Integer pageNo, Integer pageSize, Integer status) {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().flowGet(pageNo, pageSize, status).enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    // A failed page request yields null, so a caller that appends pages must skip
                    // null rather than treat it as an empty page.
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * totalGet takes no arguments. Like every method here, it sets its LiveData once per request
     * and never again.
     */
    public MutableLiveData<NormalResponse> totalGet() {
        final MutableLiveData<NormalResponse> liveData = new MutableLiveData<>();
        RetrofitClient.getUserService().totalGet().enqueue(new Callback<NormalResponse>() {
            @Override
            public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                NormalResponse normalResponse = response.body();
                if (response.isSuccessful() && null != response.body()) {
                    if (normalResponse.getCode() != 200) {
                        liveData.setValue(normalResponse);
                    } else {
                        liveData.setValue(normalResponse);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<NormalResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }
}
