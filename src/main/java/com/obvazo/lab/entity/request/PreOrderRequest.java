/*
 * Describes a pre-order as a list of ShopCartId entries and an order type, optionally with
 * registration details for a new user. The two constructors differ only in registerInfo: the
 * two-argument form leaves it null, so code reading it must handle a missing value. RegisterInfo
 * holds the capaId, mobile, node, paccount, raccount and username, all set at construction.
 */
package com.obvazo.lab.entity.request;

import com.obvazo.lab.model.shopcart.ShopCartId;

import java.util.List;

public class PreOrderRequest {

    private List<ShopCartId> orderDetails;

    private String preOrderType;

    private RegisterInfo registerInfo;

    public static class RegisterInfo{

        private Integer capaId;

        private String mobile;

        /**
         * node is an Integer here, where LoginMobileCaptchaRequest takes node as a String.
         */
        private Integer node;

        private String paccount;

        private String raccount;

        private String username;

        /**
         * @param mobile 手机号
         * @param node 节点
         * @param username 用户名称
         */
        public RegisterInfo(Integer capaId, String mobile, Integer node, String paccount, String raccount, String username) {
            this.capaId = capaId;
            this.mobile = mobile;
            this.node = node;
            this.paccount = paccount;
            this.raccount = raccount;
            this.username = username;
        }
    }

    /**
     * @param orderDetails 购物车id
     * @param preOrderType 订单类型
     */
    public PreOrderRequest(List<ShopCartId> orderDetails, String preOrderType) {
        this.orderDetails = orderDetails;
        this.preOrderType = preOrderType;
    }

    /**
     * @param orderDetails 购物车id
     * @param preOrderType 订单类型
     * @param registerInfo 注册信息
     */
    public PreOrderRequest(List<ShopCartId> orderDetails, String preOrderType, RegisterInfo registerInfo) {
        this.orderDetails = orderDetails;
        this.preOrderType = preOrderType;
        this.registerInfo = registerInfo;
    }
}
