/*
 * Pairs a captcha with a new password; both are set only by the constructor.
 */
package com.obvazo.lab.entity.request;

public class ResetPwdRequest {

    private String captcha;

    private String password;

    public ResetPwdRequest(String captcha, String password) {
        this.captcha = captcha;
        this.password = password;
    }
}
