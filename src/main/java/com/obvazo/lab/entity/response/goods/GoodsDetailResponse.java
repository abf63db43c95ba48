/*
 * Holds the data for one product detail view as a mutable bean. Every field is a reference type
 * with a matching getter and setter, so any value never set stays null and must be checked before
 * use. Product, merchant, coupon, guarantee and specification data sit side by side with nothing
 * linking them. Keeping masterProductId consistent with the entries of productValue is therefore
 * up to whoever fills the object.
 */
package com.obvazo.lab.entity.response.goods;

import com.obvazo.lab.model.goods.MerchantInfo;
import com.obvazo.lab.model.goods.ProductAttr;
import com.obvazo.lab.model.goods.ProductInfo;
import com.obvazo.lab.model.goods.ProductValue;

import java.util.List;
import java.util.Map;

/**
 * @Description : 商品详情返回类
* */

public class GoodsDetailResponse {

    //商品属性
    private List<ProductAttr> productAttr;

    /**
     * Single product record, unlike productAttr and productValue, which hold collections; it stays
     * null until setProductInfo is called.
     */
    private ProductInfo productInfo;

    /**
     * 优惠卷列表
     *
     */
    private List<String> couponList;


    /**
     * 特惠商品参数  秒杀购买结束时间 时间戳
     *
     */
    private Integer endTimeStamp;

    /**
     * 保障品牌
     *
     */
    private List<String> guaranteeList;

    /**
     * 默认展示商品id
     *
     */
    private Integer masterProductId;

    //商家信息
    private MerchantInfo merchantInfo;

    /**
     * 指定规格购买时的限量
     *
     */
    private String oneQuota;

    //规格
    private Map<String,ProductValue> productValue;

    //是否收藏
    private Boolean userCollect;

    /**
     * The map is returned as stored, with no copy made here, so a change made through it shows in
     * this response.
     */
    public Map<String, ProductValue> getProductValue() {
        return productValue;
    }

    public void setProductValue(Map<String, ProductValue> productValue) {
        this.productValue = productValue;
    }

    public List<String> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<String> couponList) {
        this.couponList = couponList;
    }

    /**
     * Kept as an Integer, so null means no value was set, and unboxing it into an int throws
     * NullPointerException.
     */
    public Integer getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(Integer endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public List<String> getGuaranteeList() {
        return guaranteeList;
    }

    public void setGuaranteeList(List<String> guaranteeList) {
        this.guaranteeList = guaranteeList;
    }

    public Integer getMasterProductId() {
        return masterProductId;
    }

    public void setMasterProductId(Integer masterProductId) {
        this.masterProductId = masterProductId;
    }

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public void setMerchantInfo(MerchantInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    /**
     * The quota is held as text rather than a number, so a caller needing arithmetic must parse it
     * and handle null or non-numeric values.
     */
    public String getOneQuota() {
        return oneQuota;
    }

    public void setOneQuota(String oneQuota) {
        this.oneQuota = oneQuota;
    }

    public List<ProductAttr> getProductAttr() {
        return productAttr;
    }

    public void setProductAttr(List<ProductAttr> productAttr) {
        this.productAttr = productAttr;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public Boolean getUserCollect() {
        return userCollect;
    }

    public void setUserCollect(Boolean userCollect) {
        this.userCollect = userCollect;
    }
}
