package com.obvazo.lab.entity.request;

public class EditPersonalInfoRequest {

    private String avatar;

    private String birthday;

    private String city;

    private String nickname;

    private String province;

    private Integer sex;

    /**
     * Takes province before nickname, the order the edit screen passes them in.
     *
     * @param avatar 头像地址
     * @param birthday 生日
     * @param city 城市
     * @param province 省份
     * @param nickname 昵称
     * @param sex 性别 0未知 1男 2女 3保密
     */
    public EditPersonalInfoRequest(String avatar, String birthday, String city, String province, String nickname, Integer sex) {
        this.avatar = avatar;
        this.birthday = birthday;
        this.city = city;
        this.nickname = nickname;
        this.province = province;
        this.sex = sex;
    }
}
