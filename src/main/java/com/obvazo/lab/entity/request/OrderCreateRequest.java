/*
 * Describes an order to create from a pre-order: address, remark content, points flag, platform
 * coupon, pre-order number, a trace id and one entry per merchant. It mirrors ComputedPriceRequest
 * but adds content and traceId, and it declares its own nested merchant type. The two nested
 * classes are therefore distinct types, so a list built for one cannot be passed to the other.
 */
package com.obvazo.lab.entity.request;

import java.util.List;

public class OrderCreateRequest {

    private Integer addressId;

    private String content;

    private Boolean isUseIntegral;

    /**
     * Stored by reference; the caller's list is not copied.
     */
    private List<OrderMerchantRequest> orderMerchantRequestList;

    private Integer platUserCouponId;

    private String preOrderNo;

    private String traceId;

    public static class OrderMerchantRequest{

        private Integer merId;

        private String remark;

        private Integer shippingType;

        /**
         * Per-merchant coupon, separate from the platform-wide platUserCouponId on the outer
         * request.
         */
        private Integer userCouponId;

        /**
         * @param merId 商户id
         * @param remark 备注
         * @param shippingType 配送方式
         */
        public OrderMerchantRequest(Integer merId, String remark, Integer shippingType, Integer userCouponId) {
            this.merId = merId;
            this.remark = remark;
            this.shippingType = shippingType;
            this.userCouponId = userCouponId;
        }
    }

    /**
     * @param addressId 地址管理id
     * @param content 备注
     * @param isUseIntegral 是否使用积分抵扣
     * @param orderMerchantRequestList 商户信息
     * @param platUserCouponId 优惠券id
     * @param preOrderNo 预下单订单号
     */
    public OrderCreateRequest(Integer addressId, String content, Boolean isUseIntegral, List<OrderMerchantRequest> orderMerchantRequestList, Integer platUserCouponId, String preOrderNo, String traceId) {
        this.addressId = addressId;
        this.content = content;
        this.isUseIntegral = isUseIntegral;
        this.orderMerchantRequestList = orderMerchantRequestList;
        this.platUserCouponId = platUserCouponId;
        this.preOrderNo = preOrderNo;
        this.traceId = traceId;
    }
}
