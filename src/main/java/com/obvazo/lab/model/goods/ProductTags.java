/*
 * Groups a product's tags into two lists, one of LocationLeftTitle and one of LocationUnderTitle,
 * each stored and returned as given.
 */
package com.obvazo.lab.model.goods;

import java.util.List;

/**
 * 简 述：商品标签
 */
public class ProductTags {

    /**
     * LocationLeftTitle declares no fields, so its elements carry no data of their own.
     */
    private List<LocationLeftTitle> locationLeftTitle;
    private List<LocationUnderTitle> locationUnderTitle;

    public List<LocationLeftTitle> getLocationLeftTitle() {
        return locationLeftTitle;
    }

    public void setLocationLeftTitle(List<LocationLeftTitle> locationLeftTitle) {
        this.locationLeftTitle = locationLeftTitle;
    }

    public List<LocationUnderTitle> getLocationUnderTitle() {
        return locationUnderTitle;
    }

    public void setLocationUnderTitle(List<LocationUnderTitle> locationUnderTitle) {
        this.locationUnderTitle = locationUnderTitle;
    }
}
