/*
 * Bundles the quantity, new-item flag, attribute number and product id for adding to a cart; all
 * four are fixed at construction.
 */
package com.obvazo.lab.entity.request;

public class CartAddRequest {

    private Integer cartNum;

    /**
     * Boxed Boolean, so it may hold null as well as true or false.
     */
    private Boolean isNew;

    private Integer productAttrUnique;

    private Integer productId;

    /**
     * @param cartNum 购物车产品数量
     * @param productAttrUnique 产品属性唯一编号
     * @param productId 产品id
     */
    public CartAddRequest(Integer cartNum, Boolean isNew, Integer productAttrUnique, Integer productId) {
        this.cartNum = cartNum;
        this.isNew = isNew;
        this.productAttrUnique = productAttrUnique;
        this.productId = productId;
    }
}
