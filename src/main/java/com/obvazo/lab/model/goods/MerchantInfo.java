package com.obvazo.lab.model.goods;

/**
 * 商家信息; no field is read.
 */
public class MerchantInfo {
}
