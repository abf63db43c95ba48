package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 连连开户申请返回: url is the page where the user binds a bank card.
 */
@Getter
@Setter
public class ApplyAddressResponse {

    private String url;
}
