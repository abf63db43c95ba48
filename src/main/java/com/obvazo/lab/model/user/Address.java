package com.obvazo.lab.model.user;

/**
 * 收货地址; the flag is sent as isDefault and read with getDefault().
 */
public class Address {

    private String city;
    private String detail;
    private String district;
    private Integer id;
    private Boolean isDefault;
    private String phone;
    private String province;
    private String realName;
    private String street;

    public String getCity() {
        return city;
    }

    public String getDetail() {
        return detail;
    }

    public String getDistrict() {
        return district;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public void setDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getRealName() {
        return realName;
    }

    public String getStreet() {
        return street;
    }
}
