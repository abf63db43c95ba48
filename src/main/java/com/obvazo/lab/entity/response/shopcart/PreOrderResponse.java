package com.obvazo.lab.entity.response.shopcart;

import lombok.Getter;
import lombok.Setter;

/**
 * Reply of pre/order: only the pre-order number. The details of that pre-order are loaded later
 * as entity.response.order.PreOrderResponse.
 */
@Getter
@Setter
public class PreOrderResponse {

    private String orderNo;
}
