package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 连连账户: the bank card bound to the user's pay account; cardNo is null or empty while no card
 * is bound.
 */
@Getter
@Setter
public class LianlianAccountResponse {

    private String bankName;
    private String cardNo;
}
