package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 账号登录返回: the same token/phone/id the captcha login stores.
 */
@Getter
@Setter
public class AccountLoginResponse {

    private Integer id;
    private String phone;
    private String token;
}
