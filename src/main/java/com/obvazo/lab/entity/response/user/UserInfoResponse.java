package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 个人信息: sex is 1 男, 2 女, 3 保密, anything else 未知.
 */
@Getter
@Setter
public class UserInfoResponse {

    private String avatar;
    private String birthday;
    private String city;
    private String nickname;
    private String province;
    private Integer sex;
}
