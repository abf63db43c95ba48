package com.obvazo.lab.model.user;

/**
 * 个人中心订单入口
 */
public class OrderGrid {

    private String img;
    private Integer num;
    private String title;

    public String getImg() {
        return img;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getTitle() {
        return title;
    }
}
