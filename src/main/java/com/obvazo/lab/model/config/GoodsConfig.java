package com.obvazo.lab.model.config;

/**
 * 装修页商品列表中的一个商品
 */
public class GoodsConfig {

    private Integer id;
    private String image;
    private String name;
    private String price;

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
}
