/*
 * Account, nickname and phone of the user a transfer goes to.
 */
package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 转账对象账号信息
 */
@Getter
@Setter
public class AccountUserResponse {

    private String account;
    private String nickname;
    private String phone;
}
