/*
 * Wraps one boxed noAuth flag, which may be null, set at construction.
 */
package com.obvazo.lab.entity.request;

public class UserPhoneCodeRequest {

    private Boolean noAuth;

    public UserPhoneCodeRequest(Boolean noAuth) {
        this.noAuth = noAuth;
    }
}
