package com.obvazo.lab.model.goods;

/**
 * 商品信息; content is HTML.
 */
public class ProductInfo {

    private String content;
    private String image;
    private String name;
    private String otPrice;
    private String price;
    /**
     * JSON array of image URLs, as text.
     */
    private String sliderImage;

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getOtPrice() {
        return otPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getSliderImage() {
        return sliderImage;
    }
}
