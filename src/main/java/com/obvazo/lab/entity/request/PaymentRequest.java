package com.obvazo.lab.entity.request;

public class PaymentRequest {
    private String orderNo;
    private String payChannel;
    private String payType;
    private String pwd;
    private Integer scene;

    /**
     * @param orderNo 订单号
     * @param payChannel 支付渠道
     * @param payType 支付类型
     * @param pwd 支付密码
     * @param scene 支付场景
     */
    public PaymentRequest(String orderNo, String payChannel, String payType, String pwd, Integer scene) {
        // The first four parameters are all Strings in a row, so swapped arguments are not caught
        // by the compiler; only scene is an Integer.
        this.orderNo = orderNo;
        this.payChannel = payChannel;
        this.payType = payType;
        this.pwd = pwd;
        this.scene = scene;
    }
}
