package com.obvazo.lab.model.config;

/**
 * 轮播图
 */
public class Swiper {

    private String img;

    public String getImg() {
        return img;
    }
}
