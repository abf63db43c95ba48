package com.obvazo.lab.model.goods;

/**
 * 简 述：商品列表项
 */
public class Market {

    private Integer id;
    private String image;
    private String merName;
    private String name;
    private String price;
    private ProductTags productTags;
    private Integer replyNum;

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getMerName() {
        return merName;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public ProductTags getProductTags() {
        return productTags;
    }

    public Integer getReplyNum() {
        return replyNum;
    }
}
