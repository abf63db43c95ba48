/*
 * Cart item count; being an Integer, it reads null when unset.
 */
package com.obvazo.lab.entity.response.shopcart;

import lombok.Getter;
import lombok.Setter;

/**
 * 购物车数量
 */
@Getter
@Setter
public class ShopCartNumResponse {

    private Integer count;
}
