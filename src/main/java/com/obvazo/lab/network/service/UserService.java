/*
 * Declares the Retrofit endpoints of the user-side front API: login and verification codes,
 * registration and password reset, profile and account data, funds and wallet, regions and
 * addresses, products, and a QR code. Each method only describes a request and returns an
 * unexecuted Call<NormalResponse>. Nothing is sent until the caller runs execute or enqueue, and a
 * Call runs only once unless it is cloned. All replies decode into the same NormalResponse
 * envelope, so the payload's shape is known only to the code that reads it. Every path starts with
 * a slash, so Retrofit keeps only the host of the base URL and replaces any path it has.
 */
package com.obvazo.lab.network.service;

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

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserService {
    /**
     * The account travels as a query parameter, and Retrofit URL-encodes it. When the account is
     * null, the parameter is dropped altogether, so the server then receives no account at all.
     */
    @GET("/api/front/login/check/account")
    Call<NormalResponse> checkAccount(@Query("account") String account);

    /**
     * Body-annotated methods hand the request object to the configured converter. A null body
     * argument makes Retrofit reject the request rather than send an empty one.
     */
    @POST("/api/front/login/send/code")
    Call<NormalResponse> loginSendCode(@Body LoginSendCodeRequest request);

    @POST("/api/front/login/mobile/account")
    Call<NormalResponse> accountLogin(@Body AccountLoginRequest request);

    @POST("/api/front/login/mobile/captcha")
    Call<NormalResponse> phoneLogin(@Body LoginMobileCaptchaRequest request);

    @Multipart
    @POST("/api/front/upload/image?model=maintain&pid=0")
    Call<NormalResponse> uploadFile(@Part MultipartBody.Part file);

    @GET("/api/front/user/center/info")
    Call<NormalResponse> userCenterInfo();

    @GET("/api/front/user/center/order/num")
    Call<NormalResponse> userCenterOrderNum();

    @GET("/api/front/lianlian/account")
    Call<NormalResponse> lianlianAccount();

    @GET("/api/front/lianlian/info")
    Call<NormalResponse> lianlianInfo();

    @GET("/api/front/fund/clearing/totalGet")
    Call<NormalResponse> totalGet();

    /**
     * All three query values are boxed, so passing null leaves that parameter out of the URL
     * instead of sending zero.
     */
    @GET("/api/front/fund/clearing/flowGet")
    Call<NormalResponse> flowGet(@Query("page") Integer page,
                                 @Query("limit") Integer limit,
                                 @Query("headerStatus") Integer headerStatus);


    @POST("/api/front/user/register/valid")
    Call<NormalResponse> userRegisterValid(@Body UserRegisterValidRequest request);

    @POST("/api/front/login/account/List")
    Call<NormalResponse> loginAccountList(@Body LoginAccountListRequest request);

    @POST("/api/front/login/forgot/password")
    Call<NormalResponse> forgotPassword(@Body ForgetPasswordRequest request);

    @POST("/api/front/user/register/reset")
    Call<NormalResponse> resetPwd(@Body ResetPwdRequest request);

    @POST("/api/front/user/phone/code")
    Call<NormalResponse> userPhoneCode(@Body UserPhoneCodeRequest request);

    /**
     * The header fixes the content type of this request to text/plain, so the string body is
     * labelled as plain text rather than with the converter's default type.
     */
    @Headers("Content-Type: text/plain")
    @POST("/api/front/lianlian/apply")
    Call<NormalResponse> applyAddress(@Body String request);

    @GET("/api/front/user/info")
    Call<NormalResponse> userInfo();

    /**
     * This call and userUpdateBinding both take a UserUpdateBindingPhoneCodeRequest, so one
     * request type serves both the code step and the binding step.
     */
    @POST("/api/front/user/update/binding/phone/code")
    Call<NormalResponse> userUpdateBindingPhoneCode(@Body UserUpdateBindingPhoneCodeRequest request);

    @POST("/api/front/user/update/binding")
    Call<NormalResponse> userUpdateBinding(@Body UserUpdateBindingPhoneCodeRequest request);

    @GET("/api/front/user/getAccountUser")
    Call<NormalResponse> getAccountUser(@Query("account") String account);

    @GET("/api/front/user/getInviteInfo")
    Call<NormalResponse> getInviteInfo(@Query("page") Integer page,
                                       @Query("limit") Integer limit,
                                       @Query("keywords") String keywords);

    @GET("/api/front/user/getUserBdRise")
    Call<NormalResponse> getUserBdRise();

    @GET("/api/front/retail/store/user/poster/banner")
    Call<NormalResponse> getBanner();

    @GET("/api/front/user/getUserActive")
    Call<NormalResponse> userActive();

    /**
     * Null arguments are left out of the query.
     */
    @GET("/api/front/product/list")
    Call<NormalResponse> productList(@Query("tagId") Integer tagId,
                                       @Query("riseCapaId") Integer riseCapaId,
                                       @Query("capaId")String capaId,
                                       @Query("page")Integer page,
                                       @Query("limit")Integer limit);


    @POST("/api/front/user/user/edit")
    Call<NormalResponse> userEdit(@Body EditPersonalInfoRequest request);

    @GET("/api/front/user/getPayPwd")
    Call<NormalResponse> getPayPwd();

    @GET("/api/front/user/getPerformance")
    Call<NormalResponse> performanceInfo();

    /**
     * The lookup key is fixed in the URL, so this method takes no arguments and always asks for
     * the same key.
     */
    @GET("/api/front/sysyem/get?key=system_register_capa")
    Call<NormalResponse> getSystemCapaId();

    @GET("/api/front/user/relation/slip/get")
    Call<NormalResponse> relationSlip(@Query("pAccount")String pAccount,
                                      @Query("node")Integer node,
                                      @Query("iAccount")String iAccount);


    @GET("/api/front/wallet/flowIncomeSum")
    Call<NormalResponse> walletFlowIncomeSum();

    @POST("/api/front/wallet/withdraw")
    Call<NormalResponse> walletWithdraw(@Body WithdrawRequest request);

    @GET("/api/front/city/province/list")
    Call<NormalResponse> provinceList();

    @GET("/api/front/city/list")
    Call<NormalResponse> cityLists(@Query("parentId") Integer parentId,
                                   @Query("regionType") Integer regionType);

    /**
     * The id is URL-encoded into the path. Unlike a query value it cannot be left out, so a null
     * id stops the request from being built.
     */
    @GET("/api/front/city/offCity/{id}")
    Call<NormalResponse> cityList(@Path("id") Integer id);

    @POST("/api/front/address/add")
    Call<NormalResponse> addressAdd(@Body AddressAddRequest request);

    @POST("/api/front/address/edit")
    Call<NormalResponse> addressEdit(@Body AddressAddRequest request);

    @GET("/api/front/address/detail/{id}")
    Call<NormalResponse> addressDetail(@Path("id") Integer id);

    @GET("/api/front/address/list")
    Call<NormalResponse> addressList();

    @GET("/api/front/pay/get/config")
    Call<NormalResponse> payConfig();

    /**
     * Deletion is a POST with the id only in the path and no body parameter, so Retrofit sends an
     * empty request body.
     */
    @POST("/api/front/address/delete/{id}")
    Call<NormalResponse> addressDelete(@Path("id")Integer id);

    @POST("/api/front/address/set/default/{id}")
    Call<NormalResponse> setDefaultAddress(@Path("id") Integer id);

    @GET("/api/front/capa/list")
    Call<NormalResponse> capaList();

    @GET("/api/front/wallet/walletConfigList")
    Call<NormalResponse> walletConfig();

    /**
     * The amount is a String, so its number format is whatever the caller builds.
     */
    @GET("/api/front/wallet/walletDrawEd")
    Call<NormalResponse> walletDrawEd(@Query("amt")String amt);

    /**
     * The request is form-encoded: both fields go in the request body as key=value pairs, and a
     * null field is omitted rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/api/front/wallet/trade/password")
    Call<NormalResponse> changeTransactionPwd(@Field("code")String code,@Field("tradePassword")String tradePassword);


    @GET("/api/front/user/relation/default/get")
    Call<NormalResponse> verify(@Query("pAccount")String pAccount,
                                @Query("phone")String phone);

    @POST("/api/front/wallet/transfer")
    Call<NormalResponse> walletTransfer(@Body WalletTransferRequest request);

    @POST("/api/front/qrcode/get/wechat")
    Call<NormalResponse> getWechatQrcode(@Body WechatRequest request);
}
