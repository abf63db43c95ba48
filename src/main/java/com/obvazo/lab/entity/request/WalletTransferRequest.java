package com.obvazo.lab.entity.request;

public class WalletTransferRequest {

    private String account;

    /**
     * The amount is a String, so it is passed on exactly as written, with no parsing, scale or
     * rounding here.
     */
    private String amt;

    private String postscript;

    private String pwd;

    private String type;

    /**
     * @param account 账号
     * @param amt 转账金额
     * @param postscript 备注
     * @param pwd 密码
     * @param type 类型
     */
    public WalletTransferRequest(String account, String amt, String postscript, String pwd, String type) {
        this.account = account;
        this.amt = amt;
        this.postscript = postscript;
        this.pwd = pwd;
        this.type = type;
    }
}
