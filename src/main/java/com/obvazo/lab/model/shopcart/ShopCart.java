package com.obvazo.lab.model.shopcart;

/**
 * 购物车商品
 */
public class ShopCart {

    private Integer cartNum;
    private Integer id;
    private String image;
    private String price;
    private String proName;
    private Integer productId;
    private String sku;
    private String type;

    public Integer getCartNum() {
        return cartNum;
    }

    public void setCartNum(Integer cartNum) {
        this.cartNum = cartNum;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getProName() {
        return proName;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
