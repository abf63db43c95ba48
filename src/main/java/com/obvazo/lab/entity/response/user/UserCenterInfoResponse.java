/*
 * Gathers profile fields, counters, and menu and banner lists into one mutable holder through
 * Lombok. Two Boolean flags get hand-written accessors instead of generated ones.
 */
package com.obvazo.lab.entity.response.user;

import com.obvazo.lab.model.user.CenterBanner;
import com.obvazo.lab.model.user.CenterMenu;
import com.obvazo.lab.model.user.OrderMenu;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class UserCenterInfoResponse {
    private String account;
    private String avatar;
    private Integer browserNum;
    private Integer capaLevel;
    private String capaPic;
    private String capaXsPic;
    private List<CenterBanner> centerBanner;
    private List<CenterMenu> centerMenu;
    private Integer collectCount;
    private Integer couponCount;
    private Integer experience;
    private Integer id;
    private Integer integral;
    /**
     * The generated getter and setter are turned off here, and getPromoter and setPromoter below
     * take their place.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private Boolean isPromoter;
    /**
     * Same for isVip, which is replaced by getVip and setVip.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private Boolean isVip;
    private Integer level;
    private String nickname;
    private Boolean openShop;
    private List<OrderMenu> orderMenu;
    private String phone;
    private String vipIcon;
    private String vipName;

    /**
     * Returns the raw Boolean, so callers get null when the flag was never set.
     */
    public Boolean getPromoter() {
        return isPromoter;
    }

    public void setPromoter(Boolean isPromoter) {
        this.isPromoter = isPromoter;
    }

    public Boolean getVip() {
        return isVip;
    }

    public void setVip(Boolean isVip) {
        this.isVip = isVip;
    }
}
