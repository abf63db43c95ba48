package com.obvazo.lab.model.goods;

/**
 * 简 述：商品标签 左边 标签
 */
public class LocationLeftTitle {

}
