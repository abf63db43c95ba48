/*
 * Plain data holder for a coupon with amounts, counts, use and receive windows and flag fields.
 * With no constructor or accessors, values only arrive through reflection, and every time is kept
 * as a string.
 */
package com.obvazo.lab.model.user;

public class NewPeopleCoupon {
    private String createTime;
    private String updateTime;
    private Integer id;
    private String name;
    /**
     * money and minPrice are whole Integers, so no fractional part can be stored.
     */
    private Integer money;
    private Integer minPrice;
    private Integer couponType;
    private Integer category;
    private Integer receiveType;
    private Integer discount;
    private Integer total;
    private Integer lastTotal;
    private String useStartTime;
    private String useEndTime;
    private String receiveStartTime;
    private String receiveEndTime;
    private Integer day;
    private Boolean isTimeReceive;
    private Boolean isDel;
    private Boolean isFixedTime;
    private Boolean isLimited;
    private Boolean isRepeated;
    private Integer status;
    private String linkedData;
    private Integer merId;
    private Integer publisher;
    private Integer sort;
}
