/*
 * Pairs a phone number with a captcha; both are set only by the constructor.
 */
package com.obvazo.lab.entity.request;

public class LoginAccountListRequest {

    private String captcha;

    private String phone;

    public LoginAccountListRequest(String captcha, String phone) {
        this.captcha = captcha;
        this.phone = phone;
    }
}
