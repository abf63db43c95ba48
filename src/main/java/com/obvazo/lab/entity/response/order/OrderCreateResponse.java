package com.obvazo.lab.entity.response.order;

/**
 *@Description : 创建订单返回类
 * */
public class OrderCreateResponse {

    private String orderNo;

    /**
     * Text, handed on to the pay screen as it is.
     */
    private String payPrice;

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayPrice() {
        return payPrice;
    }
}
