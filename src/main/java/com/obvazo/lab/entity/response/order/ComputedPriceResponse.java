/*
 * Holds the result of an order price calculation: fee amounts as strings, integral counts as
 * integers, a per-merchant breakdown in MerOrderResponse and coupons in PlatCouponUser. The outer
 * class and PlatCouponUser have getters but no setters or declared constructor. Nothing in this
 * code assigns their fields, so they stay null unless filled by something that writes fields
 * directly, such as a field-based JSON deserializer. MerOrderResponse has setters and can be built
 * in plain code.
 */
package com.obvazo.lab.entity.response.order;

import java.util.List;

/**
 *@Description : 订单确认返回类
 * */
public class ComputedPriceResponse {
    /**
     * Per-merchant breakdown; this class adds no totals over it, so its agreement with couponFee
     * and freightFee rests on whoever supplied the data.
     */
    private List<MerOrderResponse> merOrderResponseList;

    /**
     * Amounts are strings, so comparing or adding them needs parsing, for example into BigDecimal.
     * Comparing them as text would put 10.00 before 9.00.
     */
    private String couponFee;

    private String deductionPrice;

    private String freightFee;

    //物流名称
    private String freightName;

    //积分功能
    private Boolean integralDeductionSwitch;

    /**
     * Its getter is getUseIntegral, so a getter-based tool sees the property as useIntegral, while
     * a field-based one sees isUseIntegral.
     */
    private Boolean isUseIntegral;

    private String merCouponFee;

    private String payFee;

    private Integer payGateway;

    //优惠券
    private List<PlatCouponUser> platCouponUserList;

    private String proTotalFee;

    //剩余积分
    private Integer surplusIntegral;

    //使用积分
    private Integer usedIntegral;

    private String walletDeductionFee;

    /**
     * Static nested, so it can be created without a ComputedPriceResponse instance. It has the
     * same twenty fields as PreOrderResponse.PlatCouponUser but is a separate type, so values
     * cannot be assigned between the two.
     */
    public static class PlatCouponUser {
        private String category;
        private Integer couponId;
        private String couponType;
        private String createTime;
        private String discount;
        private String endTime;
        private Integer id;
        /**
         * Both flags are Boolean wrappers, so null, true and false are three distinct states, and
         * unboxing a null throws NullPointerException.
         */
        private Boolean isChecked;
        private Boolean isChoose;
        private Integer merId;
        private String minPrice;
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

        /**
         * Times are plain strings with no parsing here, so their format is whatever the supplier
         * sent.
         */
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

        /**
         * Named getChoose rather than getIsChoose, so a getter-based mapper reports the property
         * as choose.
         */
        public Boolean getChoose() {
            return isChoose;
        }

        public Boolean getChecked() {
            return isChecked;
        }
    }

    public List<MerOrderResponse> getMerOrderResponseList() {
        return merOrderResponseList;
    }

    public String getCouponFee() {
        return couponFee;
    }

    public String getDeductionPrice() {
        return deductionPrice;
    }

    public String getFreightFee() {
        return freightFee;
    }

    public String getFreightName() {
        return freightName;
    }

    public Boolean getIntegralDeductionSwitch() {
        return integralDeductionSwitch;
    }

    public Boolean getUseIntegral() {
        return isUseIntegral;
    }

    public String getMerCouponFee() {
        return merCouponFee;
    }

    public String getPayFee() {
        return payFee;
    }

    public Integer getPayGateway() {
        return payGateway;
    }

    public List<PlatCouponUser> getPlatCouponUserList() {
        return platCouponUserList;
    }

    public String getProTotalFee() {
        return proTotalFee;
    }

    public Integer getSurplusIntegral() {
        return surplusIntegral;
    }

    public Integer getUsedIntegral() {
        return usedIntegral;
    }

    public String getWalletDeductionFee() {
        return walletDeductionFee;
    }

    /**
     * Static nested and, unlike the outer class, fully settable, so it is the one part of this
     * response that ordinary code can fill.
     */
    public static class MerOrderResponse{

        private String couponFee;

        private String freightFee;

        /**
         * Typed as List<Object>, so elements carry no compile-time type and must be cast or
         * inspected by the reader.
         */
        private List<Object> merCouponUserList;

        private Integer merId;

        private Integer userCouponId;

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

        public Integer getUserCouponId() {
            return userCouponId;
        }

        public void setUserCouponId(Integer userCouponId) {
            this.userCouponId = userCouponId;
        }
    }
}
