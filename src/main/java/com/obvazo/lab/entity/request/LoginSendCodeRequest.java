/*
 * Wraps a single phone number, set only by the constructor.
 */
package com.obvazo.lab.entity.request;

public class LoginSendCodeRequest {

    private String phone;

    public LoginSendCodeRequest(String phone) {
        this.phone = phone;
    }
}
