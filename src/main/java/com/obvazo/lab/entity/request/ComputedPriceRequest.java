/*
 * Describes a price calculation for a pre-order: an address, whether to use points, a platform
 * coupon, the pre-order number and one entry per merchant. Each merchant entry carries its own
 * shipping type, remark and coupon, so one request can price an order spanning several merchants.
 * All values are set by constructors and not changed afterward in this class.
 */
package com.obvazo.lab.entity.request;

import java.util.List;

public class ComputedPriceRequest {

    private Integer addressId;

    private Boolean isUseIntegral;

    /**
     * Stored as passed in, not copied, so later changes the caller makes to this list show through
     * this request.
     */
    private List<OrderMerchantRequest> orderMerchantRequestList;

    private Integer platUserCouponId;

    private String preOrderNo;

    public static class OrderMerchantRequest{

        private Integer merId;

        private String remark;

        private Integer shippingType;

        private Integer userCouponId;

        /**
         * @param merId 商户id
         * @param remark 备注
         * @param shippingType 配送类型
         */
        public OrderMerchantRequest(Integer merId, String remark, Integer shippingType, Integer userCouponId) {
            this.merId = merId;
            this.remark = remark;
            this.shippingType = shippingType;
            this.userCouponId = userCouponId;
        }
    }

    /**
     * @param addressId 地址id
     * @param isUseIntegral 是否使用积分
     * @param orderMerchantRequestList 商户订单信息
     * @param platUserCouponId 平台优惠券
     * @param preOrderNo 预下单订单号
     */
    public ComputedPriceRequest(Integer addressId, Boolean isUseIntegral, List<OrderMerchantRequest> orderMerchantRequestList, Integer platUserCouponId, String preOrderNo) {
        this.addressId = addressId;
        this.isUseIntegral = isUseIntegral;
        this.orderMerchantRequestList = orderMerchantRequestList;
        this.platUserCouponId = platUserCouponId;
        this.preOrderNo = preOrderNo;
    }
}
