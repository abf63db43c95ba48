package com.obvazo.lab.model.user;

/**
 * 积分流水
 */
public class Integral {

    /**
     * "收入" or "支出"
     */
    private String action;
    private String amt;
    private String externalNo;
    private String gmtCreated;
    private String postscript;
    private String tagBalance;

    public String getAction() {
        return action;
    }

    public String getAmt() {
        return amt;
    }

    public String getExternalNo() {
        return externalNo;
    }

    public String getGmtCreated() {
        return gmtCreated;
    }

    public String getPostscript() {
        return postscript;
    }

    public String getTagBalance() {
        return tagBalance;
    }
}
