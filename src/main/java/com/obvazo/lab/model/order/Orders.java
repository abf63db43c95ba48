package com.obvazo.lab.model.order;

import java.util.List;

/**
 * 订单
 */
public class Orders {

    private List<OrderInfo> orderInfoList;
    private String orderNo;
    private String payPrice;
    /**
     * 0 待支付, 1 待发货, 2 部分发货, 3 待核销, 4 待收货, 5 已收货, 6 已完成, 9 已取消
     */
    private Integer status;
    private Integer totalNum;
    private String totalPrice;

    public List<OrderInfo> getOrderInfoList() {
        return orderInfoList;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getTotalNum() {
        return totalNum;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    /**
     * 订单商品
     */
    public static class OrderInfo {

        private String image;
        private Integer payNum;
        private String payPrice;
        private String price;
        private String productName;
        private String sku;

        public String getImage() {
            return image;
        }

        public Integer getPayNum() {
            return payNum;
        }

        public String getPayPrice() {
            return payPrice;
        }

        public String getPrice() {
            return price;
        }

        public String getProductName() {
            return productName;
        }

        public String getSku() {
            return sku;
        }

        /**
         * 钱包抵扣; no field is read.
         */
        public static class WalletDeduction {
        }
    }
}
