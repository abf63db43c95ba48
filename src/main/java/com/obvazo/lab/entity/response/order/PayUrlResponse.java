/*
 * Holds a third-party payment request result as strings, orderAmt included. There are getters
 * only, with no setters or declared constructor, so values arrive only through code that writes
 * private fields directly; otherwise every getter returns null.
 */
package com.obvazo.lab.entity.response.order;

/**
 *@Description : 获取第三方支付返回类
 *
 * */
public class PayUrlResponse {

    private String appKey;
    private String channel;
    private String method;
    private String orderAmt;
    private String payload;
    private String platformTxno;
    private String txnSeqno;

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getMethod() {
        return method;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public String getPayload() {
        return payload;
    }

    public String getPlatformTxno() {
        return platformTxno;
    }

    public String getTxnSeqno() {
        return txnSeqno;
    }
}
