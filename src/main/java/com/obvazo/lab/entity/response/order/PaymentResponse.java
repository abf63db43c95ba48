/*
 * Holds a payment result: one string per payment channel configuration, plus order number,
 * channel, type and a status flag, all readable only through getters. Nothing here links
 * payChannel or payType to which config string is filled, so a reader must decide which field to
 * use.
 */
package com.obvazo.lab.entity.response.order;

/**
 *@Description : 支付返回类
 *
 * */
public class PaymentResponse {

    private String aliPayConfig;
    private String alipayRequest;
    private String jdConfig;
    private String jsConfig;
    private String jushuUrl;
    private String kqGatewayUrl;
    private String lianLianCashierConfig;
    private String orderNo;
    private String payChannel;
    private String payType;
    /**
     * A primitive boolean, so it defaults to false when never set, unlike the String fields, which
     * default to null. Following bean naming, its getter is isStatus.
     */
    private boolean status;
    private String ylConfig;
    private String yopConfig;

    public String getAliPayConfig() {
        return aliPayConfig;
    }

    public String getAlipayRequest() {
        return alipayRequest;
    }

    public String getJdConfig() {
        return jdConfig;
    }

    public String getJsConfig() {
        return jsConfig;
    }

    public String getJushuUrl() {
        return jushuUrl;
    }

    public String getKqGatewayUrl() {
        return kqGatewayUrl;
    }

    public String getLianLianCashierConfig() {
        return lianLianCashierConfig;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPayType() {
        return payType;
    }

    public boolean isStatus() {
        return status;
    }

    public String getYlConfig() {
        return ylConfig;
    }

    public String getYopConfig() {
        return yopConfig;
    }
}
