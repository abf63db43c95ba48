/*
 * Holds login and site display settings as a mutable bean. The implicit no-argument constructor
 * leaves every field null, and each field has one getter and one setter that read or replace it
 * with no checks or conversion. Flag-like settings are split between Boolean fields and String
 * fields, so callers must know which type each one uses; the String ones need a comparison of
 * their text rather than a truth test. Boolean getters return the boxed value, so unboxing an
 * unset one throws NullPointerException.
 */
package com.obvazo.lab.entity.response.config;

/**
 * 登录配置
 */
public class LoginConfigResponse {

    private String copyrightLogo;
    /**
     * Held as text; nothing here limits it to a fixed set of values.
     */
    private String defaultAccountPriority;
    private String graphicVerification;
    private String h5DefaultAvatar;
    /**
     * hiddenPassword is a String, unlike the Boolean open* switches below, so a check on it
     * compares text.
     */
    private String hiddenPassword;
    private String logo;
    /**
     * mobileDefaultRegisterOpen is a String even though openMobileLogin and the other open* fields
     * are Boolean.
     */
    private String mobileDefaultRegisterOpen;
    private String mobileLoginLogo;
    /**
     * Boxed Boolean: it stays null until set, so if (getMobilePhoneLengthOpen()) throws
     * NullPointerException before a setter has run.
     */
    private Boolean mobilePhoneLengthOpen;
    private String mobileTopLogo;
    private Boolean openAccountLogin;
    private Boolean openMobileAccountLogin;
    private Boolean openMobileLogin;
    private Boolean openPrivacyAgreement;
    private Boolean openSecurityPhone;
    private Boolean openWechatLogin;
    private Boolean orderRefundOpen;
    private String personalBackground;
    /**
     * routinePhoneVerification, wechatBrowserVisit and workbenchCapaOpen are Strings too, not
     * Booleans.
     */
    private String routinePhoneVerification;
    private String siteName;
    private Boolean storeGoodsOpen;
    private Boolean touristLoginOpen;
    private String wechatBrowserVisit;
    private String workbenchCapaOpen;

    /**
     * Getters hand back the stored reference as is; String and Boolean values are immutable, so
     * callers cannot alter the bean through them.
     */
    public String getCopyrightLogo() {
        return copyrightLogo;
    }

    /**
     * Setters accept null and replace the field without validation, so a later get returns exactly
     * what was last set.
     */
    public void setCopyrightLogo(String copyrightLogo) {
        this.copyrightLogo = copyrightLogo;
    }

    public String getDefaultAccountPriority() {
        return defaultAccountPriority;
    }

    public void setDefaultAccountPriority(String defaultAccountPriority) {
        this.defaultAccountPriority = defaultAccountPriority;
    }

    public String getGraphicVerification() {
        return graphicVerification;
    }

    public void setGraphicVerification(String graphicVerification) {
        this.graphicVerification = graphicVerification;
    }

    public String getH5DefaultAvatar() {
        return h5DefaultAvatar;
    }

    public void setH5DefaultAvatar(String h5DefaultAvatar) {
        this.h5DefaultAvatar = h5DefaultAvatar;
    }

    public String getHiddenPassword() {
        return hiddenPassword;
    }

    public void setHiddenPassword(String hiddenPassword) {
        this.hiddenPassword = hiddenPassword;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMobileDefaultRegisterOpen() {
        return mobileDefaultRegisterOpen;
    }

    public void setMobileDefaultRegisterOpen(String mobileDefaultRegisterOpen) {
        this.mobileDefaultRegisterOpen = mobileDefaultRegisterOpen;
    }

    public String getMobileLoginLogo() {
        return mobileLoginLogo;
    }

    public void setMobileLoginLogo(String mobileLoginLogo) {
        this.mobileLoginLogo = mobileLoginLogo;
    }

    /**
     * Returns null, not false, when unset; Boolean.TRUE.equals(...) treats null as false.
     */
    public Boolean getMobilePhoneLengthOpen() {
        return mobilePhoneLengthOpen;
    }

    public void setMobilePhoneLengthOpen(Boolean mobilePhoneLengthOpen) {
        this.mobilePhoneLengthOpen = mobilePhoneLengthOpen;
    }

    public String getMobileTopLogo() {
        return mobileTopLogo;
    }

    public void setMobileTopLogo(String mobileTopLogo) {
        this.mobileTopLogo = mobileTopLogo;
    }

    /**
     * openAccountLogin and openMobileAccountLogin are independent fields; nothing here keeps them
     * consistent with each other or with openMobileLogin.
     */
    public Boolean getOpenAccountLogin() {
        return openAccountLogin;
    }

    public void setOpenAccountLogin(Boolean openAccountLogin) {
        this.openAccountLogin = openAccountLogin;
    }

    public Boolean getOpenMobileAccountLogin() {
        return openMobileAccountLogin;
    }

    public void setOpenMobileAccountLogin(Boolean openMobileAccountLogin) {
        this.openMobileAccountLogin = openMobileAccountLogin;
    }

    public Boolean getOpenMobileLogin() {
        return openMobileLogin;
    }

    public void setOpenMobileLogin(Boolean openMobileLogin) {
        this.openMobileLogin = openMobileLogin;
    }

    public Boolean getOpenPrivacyAgreement() {
        return openPrivacyAgreement;
    }

    public void setOpenPrivacyAgreement(Boolean openPrivacyAgreement) {
        this.openPrivacyAgreement = openPrivacyAgreement;
    }

    public Boolean getOpenSecurityPhone() {
        return openSecurityPhone;
    }

    public void setOpenSecurityPhone(Boolean openSecurityPhone) {
        this.openSecurityPhone = openSecurityPhone;
    }

    public Boolean getOpenWechatLogin() {
        return openWechatLogin;
    }

    public void setOpenWechatLogin(Boolean openWechatLogin) {
        this.openWechatLogin = openWechatLogin;
    }

    public Boolean getOrderRefundOpen() {
        return orderRefundOpen;
    }

    public void setOrderRefundOpen(Boolean orderRefundOpen) {
        this.orderRefundOpen = orderRefundOpen;
    }

    public String getPersonalBackground() {
        return personalBackground;
    }

    public void setPersonalBackground(String personalBackground) {
        this.personalBackground = personalBackground;
    }

    public String getRoutinePhoneVerification() {
        return routinePhoneVerification;
    }

    public void setRoutinePhoneVerification(String routinePhoneVerification) {
        this.routinePhoneVerification = routinePhoneVerification;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    /**
     * storeGoodsOpen and touristLoginOpen follow the same null-when-unset rule as the other
     * Boolean getters.
     */
    public Boolean getStoreGoodsOpen() {
        return storeGoodsOpen;
    }

    public void setStoreGoodsOpen(Boolean storeGoodsOpen) {
        this.storeGoodsOpen = storeGoodsOpen;
    }

    public Boolean getTouristLoginOpen() {
        return touristLoginOpen;
    }

    public void setTouristLoginOpen(Boolean touristLoginOpen) {
        this.touristLoginOpen = touristLoginOpen;
    }

    public String getWechatBrowserVisit() {
        return wechatBrowserVisit;
    }

    public void setWechatBrowserVisit(String wechatBrowserVisit) {
        this.wechatBrowserVisit = wechatBrowserVisit;
    }

    public String getWorkbenchCapaOpen() {
        return workbenchCapaOpen;
    }

    /**
     * This is the last setter; the class defines no equals, hashCode or toString, so two beans
     * with the same values compare by identity.
     */
    public void setWorkbenchCapaOpen(String workbenchCapaOpen) {
        this.workbenchCapaOpen = workbenchCapaOpen;
    }
}
