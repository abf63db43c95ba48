/*
 * Pairs a phone number with a captcha, set once in the constructor; it has the same shape as
 * LoginAccountListRequest.
 */
package com.obvazo.lab.entity.request;

public class UserUpdateBindingPhoneCodeRequest {

    private String captcha;

    private String phone;

    public UserUpdateBindingPhoneCodeRequest(String captcha, String phone) {
        this.captcha = captcha;
        this.phone = phone;
    }
}
