package com.obvazo.lab.model.user;

/**
 * 个人中心订单菜单
 */
public class OrderMenu {

    /**
     * JSON array of OrderGrid, as text.
     */
    private String list;

    public String getList() {
        return list;
    }
}
