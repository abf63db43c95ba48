package com.obvazo.lab.entity.request;

public class WithdrawRequest {

    /**
     * Kept as a String like WalletTransferRequest.amt; no numeric parsing or range check happens
     * here.
     */
    private String amt;

    private String postscript;

    private String pwd;

    private String walletType;

    /**
     * @param amt 提现金额
     * @param postscript 备注
     * @param pwd 密码
     * @param walletType 提现金额类型
     */
    public WithdrawRequest(String amt, String postscript, String pwd, String walletType) {
        this.amt = amt;
        this.postscript = postscript;
        this.pwd = pwd;
        this.walletType = walletType;
    }
}
