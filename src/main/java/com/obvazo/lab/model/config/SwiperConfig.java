/*
 * Holds a title, tips, a tabTitle, a maxList value and a list of Swiper entries; maxList is not
 * checked against the list's size here.
 */
package com.obvazo.lab.model.config;

import java.util.List;

public class SwiperConfig {

    private String title;
    private String tips;
    private Integer maxList;
    private List<Swiper> list;


    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<Swiper> getList() {
        return list;
    }

    public void setList(List<Swiper> list) {
        this.list = list;
    }

    public Integer getMaxList() {
        return maxList;
    }

    public void setMaxList(Integer maxList) {
        this.maxList = maxList;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Declared below the accessors that use it, which Java permits.
     */
    private String tabTitle;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
