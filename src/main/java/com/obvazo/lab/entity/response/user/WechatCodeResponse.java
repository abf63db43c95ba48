/*
 * Mini program code reply; code holds the server's text as it is.
 */
package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 小程序码
 */
@Getter
@Setter
public class WechatCodeResponse {

    private String code;
}
