/*
 * Carries app update details as four Strings: an app version, an Android address, an iOS address
 * and an openUpgrade value.
 */
package com.obvazo.lab.model.config;

public class UpdateInfo {

    private String appVersion;
    private String androidAddress;
    private String iosAddress;
    /**
     * Kept as raw text like the other three; nothing here parses, compares or validates any of the
     * four values.
     */
    private String openUpgrade;

    public String getAndroidAddress() {
        return androidAddress;
    }

    public void setAndroidAddress(String androidAddress) {
        this.androidAddress = androidAddress;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getIosAddress() {
        return iosAddress;
    }

    public void setIosAddress(String iosAddress) {
        this.iosAddress = iosAddress;
    }

    public String getOpenUpgrade() {
        return openUpgrade;
    }

    public void setOpenUpgrade(String openUpgrade) {
        this.openUpgrade = openUpgrade;
    }

}
