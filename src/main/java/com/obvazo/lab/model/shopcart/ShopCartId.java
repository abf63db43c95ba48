/*
 * Carries cart identifiers in one of two shapes: attribute value, product and quantity for a new
 * line, or a lone existing cart id; fields left unset stay null.
 */
package com.obvazo.lab.model.shopcart;

public class ShopCartId {
    private Integer shoppingCartId;
    private Integer attrValueId;
    private Integer productId;
    private Integer productNum;

    public ShopCartId(Integer attrValueId, Integer productId, Integer productNum) {
        this.attrValueId = attrValueId;
        this.productId = productId;
        this.productNum = productNum;
    }

    public ShopCartId(Integer shoppingCartId) {
        this.shoppingCartId = shoppingCartId;
    }
}
