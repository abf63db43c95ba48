/*
 * Mutable set of payment-channel flags plus two balance strings, all exposed through Lombok
 * getters and setters.
 */
package com.obvazo.lab.entity.response.user;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PayConfigResponse {

    private Boolean aliPayStatus;

    private Boolean jdAliPayStatus;

    private Boolean jdQuickPay;

    private Boolean jdStatus;

    private Boolean jushuPay;

    private Boolean kqPayStatus;

    private Boolean lianLianStatus;

    private Boolean payWechatOpen;

    /**
     * Balances are kept as String values, not numbers.
     */
    private String userBalance;

    private String walletBalance;

    /**
     * These are Boolean wrappers, so each flag can be null as well as true or false.
     */
    private Boolean walletPayOpenPassword;

    private Boolean walletStatus;

    private Boolean ylAliPayStatus;

    private Boolean ylQuickPayStatus;

    private Boolean yopAliPayStatus;

    private Boolean yopQuickPay;

    private Boolean yopWechatPay;

    private Boolean yuePayStatus;

}
