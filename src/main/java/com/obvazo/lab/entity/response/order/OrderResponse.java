/*
 * One page of orders; getList returns the parsed list as it is, possibly null.
 */
package com.obvazo.lab.entity.response.order;

import com.obvazo.lab.model.order.Orders;

import java.util.List;

/**
 *@Description : 订单列表返回类（分页）
 * */
public class OrderResponse {

    private List<Orders> list;

    public List<Orders> getList() {
        return list;
    }
}
