/*
 * Holds account, captcha, new password and phone for a forgotten-password reset; all four are set
 * only in the constructor.
 */
package com.obvazo.lab.entity.request;

public class ForgetPasswordRequest {

    private String account;

    private String captcha;

    private String password;

    private String phone;

    public ForgetPasswordRequest(String account, String captcha, String password, String phone) {
        this.account = account;
        this.captcha = captcha;
        this.password = password;
        this.phone = phone;
    }
}
