package com.obvazo.lab.entity.request;

/**
 * id is the cart id as returned (a string) by cart/add.
 */
public class CartResetRequest {

    private String id;

    private Integer num;

    private Integer productId;

    private Integer unique;

    /**
     * @param id 购物车id
     * @param num 购买数量
     * @param productId 产品id
     * @param unique 产品属性唯一编号
     */
    public CartResetRequest(String id, Integer num, Integer productId, Integer unique) {
        this.id = id;
        this.num = num;
        this.productId = productId;
        this.unique = unique;
    }
}
