package com.obvazo.lab.entity.request;

/**
 * Used for both add and edit; id stays null when adding. The keys match model.user.Address.
 */
public class AddressAddRequest {

    private String city;

    private String detail;

    private String district;

    private Integer id;

    private Boolean isDefault;

    private String phone;

    private String province;

    private String realName;

    private String street;

    /**
     * @param city 城市
     * @param detail 详细地址
     * @param district 区县
     * @param id 地址id（新增时为null）
     * @param isDefault 是否默认地址
     * @param phone 收货人电话
     * @param province 省份
     * @param realName 收货人姓名
     * @param street 街道
     */
    public AddressAddRequest(String city, String detail, String district, Integer id, Boolean isDefault,
                             String phone, String province, String realName, String street) {
        this.city = city;
        this.detail = detail;
        this.district = district;
        this.id = id;
        this.isDefault = isDefault;
        this.phone = phone;
        this.province = province;
        this.realName = realName;
        this.street = street;
    }
}
