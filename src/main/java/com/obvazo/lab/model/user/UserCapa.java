package com.obvazo.lab.model.user;

/**
 * 用户等级
 */
public class UserCapa {

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
