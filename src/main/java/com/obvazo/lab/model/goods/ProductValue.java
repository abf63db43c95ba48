package com.obvazo.lab.model.goods;

/**
 * 商品规格
 */
public class ProductValue {

    private Integer id;
    private String image;
    private String price;
    /**
     * Set only on this side, by the spec list; the server does not send it.
     */
    private boolean selected;
    private String sku;
    private Integer stock;

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSku() {
        return sku;
    }

    public Integer getStock() {
        return stock;
    }
}
