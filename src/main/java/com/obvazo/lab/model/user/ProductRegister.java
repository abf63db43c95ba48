package com.obvazo.lab.model.user;

import java.util.List;

/**
 * 代注册商品
 */
public class ProductRegister {

    private Integer id;
    private String image;
    private String name;
    private String price;
    private List<ProductAttrValue> productAttrValue;

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public List<ProductAttrValue> getProductAttrValue() {
        return productAttrValue;
    }

    /**
     * 商品规格
     */
    public static class ProductAttrValue {

        private Integer id;
        private String sku;

        public Integer getId() {
            return id;
        }

        public String getSku() {
            return sku;
        }
    }
}
