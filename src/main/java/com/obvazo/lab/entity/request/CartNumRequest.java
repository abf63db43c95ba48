package com.obvazo.lab.entity.request;

public class CartNumRequest {

    private Integer id;

    private Integer number;

    /**
     * @param id 购物车id
     * @param number 修改后的数量
     */
    public CartNumRequest(Integer id, Integer number) {
        this.id = id;
        this.number = number;
    }
}
