/*
 * Carries seven login values, including a phone, a captcha, a code, a check code, a node, a
 * spreadid and an ifvitality flag, all fixed at construction.
 */
package com.obvazo.lab.entity.request;

public class LoginMobileCaptchaRequest {

    private String captcha;

    private String checkCode;

    private String code;

    /**
     * Boxed Boolean; callers may pass null.
     */
    private Boolean ifvitality;

    private String node;

    private String phone;

    private String spreadid;

    public LoginMobileCaptchaRequest(String captcha, String checkCode, String code, Boolean ifvitality, String node, String phone, String spreadid) {
        this.captcha = captcha;
        this.checkCode = checkCode;
        this.code = code;
        this.ifvitality = ifvitality;
        this.node = node;
        this.phone = phone;
        this.spreadid = spreadid;
    }
}
