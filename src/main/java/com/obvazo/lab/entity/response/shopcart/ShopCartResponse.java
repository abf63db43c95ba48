/*
 * Response holder that groups a list of ShopCart entries with the merchant they belong to, using
 * Lombok getters and setters.
 */
package com.obvazo.lab.entity.response.shopcart;

import com.obvazo.lab.model.shopcart.ShopCart;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class ShopCartResponse {

    private List<ShopCart> cartInfoList;
    /**
     * 商户id
     */
    private Integer merId;

    private Boolean merIsSelf;

    private String merName;

}
