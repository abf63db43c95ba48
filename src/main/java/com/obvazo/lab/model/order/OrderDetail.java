/*
 * Models one order as a bean at two levels: OrderDetail holds order-wide amounts, times, ids and
 * status, plus a list of MerchantOrder entries. Each MerchantOrder holds the same kinds of amounts
 * along with the merchant's address and location, the buyer's contact details and its own list of
 * Orders.OrderInfo lines. Amounts and times are kept as Strings, and counts and ids as boxed
 * Integers, so any of them may be null; no arithmetic or parsing happens in this class. Nothing
 * links the order-level totals to the per-merchant ones, and each value is stored exactly as set.
 */
package com.obvazo.lab.model.order;

import java.util.List;

public class OrderDetail {

    /**
     * Times are stored as text in whatever form the setter receives; no parsing or ordering check
     * is done.
     */
    private String cancelTime;
    /**
     * Joining two amounts with + concatenates them: couponPrice "5.00" + payPrice "20.00" gives
     * "5.0020.00", so parse each one, for example with new BigDecimal, before summing.
     */
    private String couponPrice;
    private String createTime;
    private String dealaccount;
    /**
     * A null Integer unboxed into an int, as in int x = getId(), throws NullPointerException.
     */
    private Integer id;
    private String integralPrice;
    private String merCouponPrice;
    private Integer merId;
    /**
     * Per-merchant breakdown of this order; each entry carries its own prices, postage and wallet
     * deduction.
     */
    private List<MerchantOrder> merchantOrderList;
    private String orderNo;
    /**
     * Boolean rather than boolean, so paid has three states: true, false, and null when never set.
     */
    private Boolean paid;
    private Integer payGateway;
    private String payPostage;
    private String payPrice;
    /**
     * Set independently of paid; this class does not keep the two consistent.
     */
    private String payTime;
    private String payType;
    private String platCouponPrice;
    /**
     * Separate from orderNo; this class keeps both without relating one to the other.
     */
    private String platOrderNo;
    private String platform;
    private String proTotalPrice;
    /**
     * status and type are raw Integers with no named constants or range checks in this class.
     */
    private Integer status;
    /**
     * A count as given; it is not computed from the merchant or item lists.
     */
    private Integer totalNum;
    private String totalPostage;
    private String totalPrice;
    private Integer type;
    private Integer uid;
    private Integer useIntegral;
    /**
     * Order-level wallet deduction as text; walletDeductionList below holds the itemised entries,
     * and nothing here checks that they add up to this fee.
     */
    private String walletDeductionFee;
    /**
     * Uses the same entry type as MerchantOrder's walletDeductionList, so both levels hold wallet
     * deductions of the same shape.
     */
    private List<Orders.OrderInfo.WalletDeduction> walletDeductionList;

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDealaccount() {
        return dealaccount;
    }

    public void setDealaccount(String dealaccount) {
        this.dealaccount = dealaccount;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIntegralPrice() {
        return integralPrice;
    }

    public void setIntegralPrice(String integralPrice) {
        this.integralPrice = integralPrice;
    }

    public String getMerCouponPrice() {
        return merCouponPrice;
    }

    public void setMerCouponPrice(String merCouponPrice) {
        this.merCouponPrice = merCouponPrice;
    }

    public Integer getMerId() {
        return merId;
    }

    public void setMerId(Integer merId) {
        this.merId = merId;
    }

    /**
     * Returns the stored list, not a copy, so edits made by the caller change this order; returns
     * null if the list was never set.
     */
    public List<MerchantOrder> getMerchantOrderList() {
        return merchantOrderList;
    }

    /**
     * Stores the caller's list reference as is; later changes to that list are seen through
     * getMerchantOrderList.
     */
    public void setMerchantOrderList(List<MerchantOrder> merchantOrderList) {
        this.merchantOrderList = merchantOrderList;
    }

    /**
     * orderNo is a String, so any leading zeros or letters survive exactly as set.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Returns the boxed value, so a caller writing if (getPaid()) gets NullPointerException when
     * paid was never set; Boolean.TRUE.equals(getPaid()) treats null as false.
     */
    public Boolean getPaid() {
        return paid;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public Integer getPayGateway() {
        return payGateway;
    }

    public void setPayGateway(Integer payGateway) {
        this.payGateway = payGateway;
    }

    public String getPayPostage() {
        return payPostage;
    }

    public void setPayPostage(String payPostage) {
        this.payPostage = payPostage;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPlatCouponPrice() {
        return platCouponPrice;
    }

    public void setPlatCouponPrice(String platCouponPrice) {
        this.platCouponPrice = platCouponPrice;
    }

    public String getPlatOrderNo() {
        return platOrderNo;
    }

    public void setPlatOrderNo(String platOrderNo) {
        this.platOrderNo = platOrderNo;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getProTotalPrice() {
        return proTotalPrice;
    }

    public void setProTotalPrice(String proTotalPrice) {
        this.proTotalPrice = proTotalPrice;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum;
    }

    public String getTotalPostage() {
        return totalPostage;
    }

    public void setTotalPostage(String totalPostage) {
        this.totalPostage = totalPostage;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getUseIntegral() {
        return useIntegral;
    }

    public void setUseIntegral(Integer useIntegral) {
        this.useIntegral = useIntegral;
    }

    public String getWalletDeductionFee() {
        return walletDeductionFee;
    }

    public void setWalletDeductionFee(String walletDeductionFee) {
        this.walletDeductionFee = walletDeductionFee;
    }

    public List<Orders.OrderInfo.WalletDeduction> getWalletDeductionList() {
        return walletDeductionList;
    }

    public void setWalletDeductionList(List<Orders.OrderInfo.WalletDeduction> walletDeductionList) {
        this.walletDeductionList = walletDeductionList;
    }



    /**
     * A non-static inner class, so each instance must be created from an enclosing OrderDetail, as
     * in order.new MerchantOrder(), and keeps a hidden reference to it. Holds one merchant's share
     * of the order.
     */
    public class MerchantOrder {

        /**
         * Per-merchant coupon id, separate from the order-level coupon amounts on OrderDetail.
         */
        private Integer couponId;
        private String couponPrice;
        private String deliveryType;
        private Integer gainIntegral;
        private String integralPrice;
        /**
         * Primitive boolean, so it reads false when unset; its accessors are isSelf and setSelf.
         */
        private boolean isSelf;
        /**
         * The merchant's address parts are separate Strings; nothing here joins them into one
         * address.
         */
        private String merAddressDetail;
        private String merCity;
        private String merDistrict;
        private Integer merId;
        /**
         * Latitude and longitude are text, so they must be parsed before any distance calculation;
         * an unset pair is null.
         */
        private String merLatitude;
        private String merLongitude;
        private String merName;
        private String merPhone;
        private String merProvince;
        /**
         * Order lines for this merchant only, each an Orders.OrderInfo.
         */
        private List<Orders.OrderInfo> orderInfoList;
        /**
         * These postage, price and total fields mirror the ones on OrderDetail but apply to this
         * merchant only.
         */
        private String payPostage;
        private String payPrice;
        private String proTotalPrice;
        private String realName;
        /**
         * A boxed Integer with no mapping to named kinds here; deliveryType above is a separate
         * String that this class does not relate to it.
         */
        private Integer shippingType;
        private Integer totalNum;
        private String totalPostage;
        private String totalPrice;
        /**
         * Buyer details such as the address, phone and remark are stored per merchant entry, not
         * on OrderDetail itself.
         */
        private String userAddress;
        /**
         * userIntegral here and useIntegral on OrderDetail are distinct fields; neither is derived
         * from the other.
         */
        private Integer userIntegral;
        private String userPhone;
        private String userRemark;
        /**
         * Stored as the given text; this class never generates or checks it.
         */
        private String verifyCode;

        /**
         * This merchant's wallet deduction; nothing here checks it against the list below or
         * against the order-level walletDeductionFee.
         */
        private String walletDeductionFee;
        private List<Orders.OrderInfo.WalletDeduction> walletDeductionList;

        public Integer getCouponId() {
            return couponId;
        }

        public void setCouponId(Integer couponId) {
            this.couponId = couponId;
        }

        public String getCouponPrice() {
            return couponPrice;
        }

        public void setCouponPrice(String couponPrice) {
            this.couponPrice = couponPrice;
        }

        public String getDeliveryType() {
            return deliveryType;
        }

        public void setDeliveryType(String deliveryType) {
            this.deliveryType = deliveryType;
        }

        public Integer getGainIntegral() {
            return gainIntegral;
        }

        public void setGainIntegral(Integer gainIntegral) {
            this.gainIntegral = gainIntegral;
        }

        public String getIntegralPrice() {
            return integralPrice;
        }

        public void setIntegralPrice(String integralPrice) {
            this.integralPrice = integralPrice;
        }

        /**
         * Returns false unless setSelf(true) has been called.
         */
        public boolean isSelf() {
            return isSelf;
        }

        public void setSelf(boolean self) {
            isSelf = self;
        }

        public String getMerAddressDetail() {
            return merAddressDetail;
        }

        public void setMerAddressDetail(String merAddressDetail) {
            this.merAddressDetail = merAddressDetail;
        }

        public String getMerCity() {
            return merCity;
        }

        public void setMerCity(String merCity) {
            this.merCity = merCity;
        }

        public String getMerDistrict() {
            return merDistrict;
        }

        public void setMerDistrict(String merDistrict) {
            this.merDistrict = merDistrict;
        }

        public Integer getMerId() {
            return merId;
        }

        public void setMerId(Integer merId) {
            this.merId = merId;
        }

        public String getMerLatitude() {
            return merLatitude;
        }

        public void setMerLatitude(String merLatitude) {
            this.merLatitude = merLatitude;
        }

        public String getMerLongitude() {
            return merLongitude;
        }

        public void setMerLongitude(String merLongitude) {
            this.merLongitude = merLongitude;
        }

        public String getMerName() {
            return merName;
        }

        public void setMerName(String merName) {
            this.merName = merName;
        }

        public String getMerPhone() {
            return merPhone;
        }

        public void setMerPhone(String merPhone) {
            this.merPhone = merPhone;
        }

        public String getMerProvince() {
            return merProvince;
        }

        public void setMerProvince(String merProvince) {
            this.merProvince = merProvince;
        }

        /**
         * Returns the stored list itself, so a caller that modifies it changes this merchant
         * entry.
         */
        public List<Orders.OrderInfo> getOrderInfoList() {
            return orderInfoList;
        }

        public void setOrderInfoList(List<Orders.OrderInfo> orderInfoList) {
            this.orderInfoList = orderInfoList;
        }

        public String getPayPostage() {
            return payPostage;
        }

        public void setPayPostage(String payPostage) {
            this.payPostage = payPostage;
        }

        public String getPayPrice() {
            return payPrice;
        }

        public void setPayPrice(String payPrice) {
            this.payPrice = payPrice;
        }

        public String getProTotalPrice() {
            return proTotalPrice;
        }

        public void setProTotalPrice(String proTotalPrice) {
            this.proTotalPrice = proTotalPrice;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public Integer getShippingType() {
            return shippingType;
        }

        public void setShippingType(Integer shippingType) {
            this.shippingType = shippingType;
        }

        public Integer getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(Integer totalNum) {
            this.totalNum = totalNum;
        }

        public String getTotalPostage() {
            return totalPostage;
        }

        public void setTotalPostage(String totalPostage) {
            this.totalPostage = totalPostage;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public Integer getUserIntegral() {
            return userIntegral;
        }

        public void setUserIntegral(Integer userIntegral) {
            this.userIntegral = userIntegral;
        }

        public String getUserAddress() {
            return userAddress;
        }

        public void setUserAddress(String userAddress) {
            this.userAddress = userAddress;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getUserRemark() {
            return userRemark;
        }

        public void setUserRemark(String userRemark) {
            this.userRemark = userRemark;
        }

        public String getVerifyCode() {
            return verifyCode;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }

        public String getWalletDeductionFee() {
            return walletDeductionFee;
        }

        public void setWalletDeductionFee(String walletDeductionFee) {
            this.walletDeductionFee = walletDeductionFee;
        }

        public List<Orders.OrderInfo.WalletDeduction> getWalletDeductionList() {
            return walletDeductionList;
        }

        /**
         * Stores the reference as given; passing null clears the entries.
         */
        public void setWalletDeductionList(List<Orders.OrderInfo.WalletDeduction> walletDeductionList) {
            this.walletDeductionList = walletDeductionList;
        }
    }
}
