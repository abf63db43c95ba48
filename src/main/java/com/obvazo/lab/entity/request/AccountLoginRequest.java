/*
 * Login request body holding the account and password passed to the constructor, with no getters
 * or setters.
 */
package com.obvazo.lab.entity.request;

public class AccountLoginRequest {

    private String account;

    private String password;

    /**
     * @param account 账号
     * @param password 密码
     */
    public AccountLoginRequest(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
