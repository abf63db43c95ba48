/*
 * Describes an order preview as a mutable bean. It holds order-wide fees and totals, the chosen
 * address and cart ids, a per-merchant split in MerchantInfo with each merchant's Orders.OrderInfo
 * lines, coupons in PlatCouponUser and extension entries in ProductExtConfigList. The outer class
 * and MerchantInfo have a setter for every field, PlatCouponUser has only getters, and
 * ProductExtConfigList has no accessors. The three nested types are inner, not static, classes.
 * Each instance is therefore tied to an enclosing PreOrderResponse and is created as outer.new
 * MerchantInfo() rather than new MerchantInfo().
 */
package com.obvazo.lab.entity.response.order;

import com.obvazo.lab.model.order.Orders;

import java.util.List;

/**
 *@Description : 订单预览返回类
 *
 *
 * */
public class PreOrderResponse {
    /**
     * An Integer wrapper like the other numeric fields here, so null means unset and must be
     * checked before unboxing.
     */
    private Integer addressId;

    /**
     * The setter keeps the caller's list rather than a copy, so later changes to that list show
     * here.
     */
    private List<Integer> cartIdList;

    /**
     * Fee fields are strings, so arithmetic on them needs parsing first; new
     * BigDecimal("12.50").subtract(new BigDecimal("2.00")) gives 10.50.
     */
    private String couponFee;

    private String freightFee;

    private String freightName;

    //积分抵扣开关
    private Boolean integralDeductionSwitch;

    /**
     * Read and written by getUseIntegral and setUseIntegral, so a getter-based mapper names the
     * property useIntegral.
     */
    private Boolean isUseIntegral;

    private String merCouponFee;

    /**
     * This list holds the inner PreOrderResponse.MerchantInfo, not the
     * com.obvazo.lab.model.goods.MerchantInfo used by GoodsDetailResponse, and the two are
     * different types.
     */
    private List<MerchantInfo> merchantInfoList;

    /**
     * Held separately from the lists; nothing here recomputes it from merchantInfoList.
     */
    private Integer orderProNum;

    private String payFee;

    private Integer payGateway;

    /**
     * Kept apart from couponFee and merCouponFee; no code here derives any one of the three from
     * the others.
     */
    private String platCouponFee;

    private List<PlatCouponUser> platCouponUserList;

    /**
     * Nothing here checks that this id matches the id of any entry in platCouponUserList.
     */
    private Integer platUserCouponId;


    //商品总价
    private String proTotalFee;

    private List<ProductExtConfigList> productExtConfigList;

    /**
     * An Integer code whose values are not defined in this class.
     */
    private Integer type;

    /**
     * Held as text, while userIntegral is an Integer, so the two need different handling when
     * compared with fees.
     */
    private String userBalance;

    private Integer userIntegral;

    public Integer getAddressId() {
        return addressId;
    }

    public void setAddressId(Integer addressId) {
        this.addressId = addressId;
    }

    public List<Integer> getCartIdList() {
        return cartIdList;
    }

    public void setCartIdList(List<Integer> cartIdList) {
        this.cartIdList = cartIdList;
    }

    public String getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(String couponFee) {
        this.couponFee = couponFee;
    }

    public String getFreightFee() {
        return freightFee;
    }

    public void setFreightFee(String freightFee) {
        this.freightFee = freightFee;
    }

    public String getFreightName() {
        return freightName;
    }

    public void setFreightName(String freightName) {
        this.freightName = freightName;
    }

    public Boolean getIntegralDeductionSwitch() {
        return integralDeductionSwitch;
    }

    public void setIntegralDeductionSwitch(Boolean integralDeductionSwitch) {
        this.integralDeductionSwitch = integralDeductionSwitch;
    }

    public Boolean getUseIntegral() {
        return isUseIntegral;
    }

    /**
     * The parameter useIntegral differs from the field name isUseIntegral, so the assignment needs
     * no this prefix.
     */
    public void setUseIntegral(Boolean useIntegral) {
        isUseIntegral = useIntegral;
    }

    public String getMerCouponFee() {
        return merCouponFee;
    }

    public void setMerCouponFee(String merCouponFee) {
        this.merCouponFee = merCouponFee;
    }

    /**
     * No copy is made in either direction, so the response and the caller share one list.
     */
    public List<MerchantInfo> getMerchantInfoList() {
        return merchantInfoList;
    }

    public void setMerchantInfoList(List<MerchantInfo> merchantInfoList) {
        this.merchantInfoList = merchantInfoList;
    }

    public Integer getOrderProNum() {
        return orderProNum;
    }

    public void setOrderProNum(Integer orderProNum) {
        this.orderProNum = orderProNum;
    }

    public String getPayFee() {
        return payFee;
    }

    public void setPayFee(String payFee) {
        this.payFee = payFee;
    }

    public Integer getPayGateway() {
        return payGateway;
    }

    public void setPayGateway(Integer payGateway) {
        this.payGateway = payGateway;
    }

    public String getPlatCouponFee() {
        return platCouponFee;
    }

    public void setPlatCouponFee(String platCouponFee) {
        this.platCouponFee = platCouponFee;
    }

    public List<PlatCouponUser> getPlatCouponUserList() {
        return platCouponUserList;
    }

    public void setPlatCouponUserList(List<PlatCouponUser> platCouponUserList) {
        this.platCouponUserList = platCouponUserList;
    }

    public Integer getPlatUserCouponId() {
        return platUserCouponId;
    }

    public void setPlatUserCouponId(Integer platUserCouponId) {
        this.platUserCouponId = platUserCouponId;
    }

    public String getProTotalFee() {
        return proTotalFee;
    }

    public void setProTotalFee(String proTotalFee) {
        this.proTotalFee = proTotalFee;
    }

    public List<ProductExtConfigList> getProductExtConfigList() {
        return productExtConfigList;
    }

    public void setProductExtConfigList(List<ProductExtConfigList> productExtConfigList) {
        this.productExtConfigList = productExtConfigList;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public Integer getUserIntegral() {

        return userIntegral;
    }

    public void setUserIntegral(Integer userIntegral) {
        this.userIntegral = userIntegral;
    }

    /**
     * 商家信息类
     * */
    public class MerchantInfo{
        /**
         * Per-merchant figures as strings, mirroring the outer fees; no code here sums them into
         * the outer couponFee, freightFee or proTotalFee.
         */
        private String couponFee;
        private String freightFee;
        private String integralPrice;
        /**
         * A Boolean wrapper exposed as getSelf and setSelf, so a getter-based mapper sees the
         * property as self.
         */
        private Boolean isSelf;
        private String merCouponFee;
        /**
         * Elements are untyped, so readers must cast them.
         */
        private List<Object> merCouponUserList;
        private Integer merId;
        private String merName;
        /**
         * Order line entries of the Orders.OrderInfo type, one list per MerchantInfo instance.
         */
        private List<Orders.OrderInfo> orderInfoList;
        private String proTotalFee;
        /**
         * An item count for this merchant held as an Integer, while proTotalFee beside it is a
         * string amount.
         */
        private Integer proTotalNum;
        private String realName;
        private Integer shippingType;
        private Boolean takeTheirSwitch;
        /**
         * An Integer count, unlike the outer Boolean isUseIntegral of similar name, so the two
         * must not be mixed up when mapping.
         */
        private Integer useIntegral;
        private String userAddress;
        private Integer userCouponId;
        private String userPhone;

        public String getCouponFee() {
            return couponFee;
        }

        public void setCouponFee(String couponFee) {
            this.couponFee = couponFee;
        }

        public String getFreightFee() {
            return freightFee;
        }

        public void setFreightFee(String freightFee) {
            this.freightFee = freightFee;
        }

        public String getIntegralPrice() {
            return integralPrice;
        }

        public void setIntegralPrice(String integralPrice) {
            this.integralPrice = integralPrice;
        }

        public Boolean getSelf() {
            return isSelf;
        }

        /**
         * The parameter self differs from the field isSelf, so no this prefix is needed.
         */
        public void setSelf(Boolean self) {
            isSelf = self;
        }

        public String getMerCouponFee() {
            return merCouponFee;
        }

        public void setMerCouponFee(String merCouponFee) {
            this.merCouponFee = merCouponFee;
        }

        public List<Object> getMerCouponUserList() {
            return merCouponUserList;
        }

        public void setMerCouponUserList(List<Object> merCouponUserList) {
            this.merCouponUserList = merCouponUserList;
        }

        public Integer getMerId() {
            return merId;
        }

        public void setMerId(Integer merId) {
            this.merId = merId;
        }

        public String getMerName() {
            return merName;
        }

        public void setMerName(String merName) {
            this.merName = merName;
        }

        public List<Orders.OrderInfo> getOrderInfoList() {
            return orderInfoList;
        }

        public void setOrderInfoList(List<Orders.OrderInfo> orderInfoList) {
            this.orderInfoList = orderInfoList;
        }

        public String getProTotalFee() {
            return proTotalFee;
        }

        public void setProTotalFee(String proTotalFee) {
            this.proTotalFee = proTotalFee;
        }

        public Integer getProTotalNum() {
            return proTotalNum;
        }

        public void setProTotalNum(Integer proTotalNum) {
            this.proTotalNum = proTotalNum;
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

        public Boolean getTakeTheirSwitch() {
            return takeTheirSwitch;
        }

        public void setTakeTheirSwitch(Boolean takeTheirSwitch) {
            this.takeTheirSwitch = takeTheirSwitch;
        }

        public Integer getUseIntegral() {
            return useIntegral;
        }

        public void setUseIntegral(Integer useIntegral) {
            this.useIntegral = useIntegral;
        }

        public String getUserAddress() {
            return userAddress;
        }

        public void setUserAddress(String userAddress) {
            this.userAddress = userAddress;
        }

        public Integer getUserCouponId() {
            return userCouponId;
        }

        public void setUserCouponId(Integer userCouponId) {
            this.userCouponId = userCouponId;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }
    }

    /**
     * An inner class with getters only, so its values stay null unless written by direct field
     * access. It matches ComputedPriceResponse.PlatCouponUser field for field but cannot be
     * assigned to it.
     */
    public class PlatCouponUser{
        private String category;
        private Integer couponId;
        private String couponType;
        private String createTime;
        private String discount;
        private String endTime;
        private Integer id;
        /**
         * Three-state wrappers (null, true or false) that getChecked and getChoose return without
         * unboxing.
         */
        private Boolean isChecked;
        private Boolean isChoose;
        private Integer merId;
        private String minPrice;
        /**
         * Amount and threshold are strings, so comparing money or minPrice with another amount
         * needs numeric parsing; compared as text, 100.00 sorts before 99.00.
         */
        private String money;
        private String name;
        private String publisher;
        private String receiveType;
        private String startTime;
        private String status;
        private Integer uid;
        private String updateTime;
        private String useTime;

        public Integer getId() {
            return id;
        }

        public Integer getCouponId() {
            return couponId;
        }

        public Integer getMerId() {
            return merId;
        }

        public Integer getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getPublisher() {
            return publisher;
        }

        public String getCategory() {
            return category;
        }

        public String getReceiveType() {
            return receiveType;
        }

        public String getCouponType() {
            return couponType;
        }

        public String getMoney() {
            return money;
        }

        public String getDiscount() {
            return discount;
        }

        public String getMinPrice() {
            return minPrice;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getUseTime() {
            return useTime;
        }

        public String getStatus() {
            return status;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public Boolean getChoose() {
            return isChoose;
        }

        public Boolean getChecked() {
            return isChecked;
        }
    }

    /**
     * Has no getters, setters or declared constructor, so its private fields are reached only by
     * PreOrderResponse's own code or by direct field access.
     */
    public class ProductExtConfigList{
        private String content;
        private String gmtCreated;
        private Integer id;
        private Integer productId;
        private String productName;
        /**
         * Shares its name with the outer type field, but is a String here rather than an Integer.
         */
        private String type;
    }
}
