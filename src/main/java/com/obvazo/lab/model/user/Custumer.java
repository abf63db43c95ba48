package com.obvazo.lab.model.user;

/**
 * 我的客户
 */
public class Custumer {

    private String account;
    private String createTime;
    private String iconUrl;
    private String nickname;
    private Integer oneCount;
    private String phone;
    private String xsCapaUrl;

    public String getAccount() {
        return account;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public Integer getOneCount() {
        return oneCount;
    }

    public String getPhone() {
        return phone;
    }

    public String getXsCapaUrl() {
        return xsCapaUrl;
    }
}
