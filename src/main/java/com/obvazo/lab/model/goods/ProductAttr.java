package com.obvazo.lab.model.goods;

/**
 * 商品属性; no field is read.
 */
public class ProductAttr {
}
