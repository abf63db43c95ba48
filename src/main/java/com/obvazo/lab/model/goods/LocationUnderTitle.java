package com.obvazo.lab.model.goods;

/**
 * 简 述：商品标签 标题下方 标签
 */
public class LocationUnderTitle {

    private String tagName;

    public String getTagName() {
        return tagName;
    }
}
