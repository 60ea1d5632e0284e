/*
 * Holds the two agreement URLs used for account deletion, the deletion agreement and its
 * second-confirmation agreement, as a plain mutable bean whose fields stay null until their
 * setters are called.
 */
package com.velvonex.sdk.bean;

/**
 * 注销账户需要的地址信息
 */
public class AccountDeleteInfo {
    /**
     * 账号注销协议 url
     */
    private String accountDeleteUrl;
    /**
     * 账号注销二次确认协议 url
     */
    private String deleteAgreementUrl;

    public String getAccountDeleteUrl() {
        return accountDeleteUrl;
    }

    public void setAccountDeleteUrl(String accountDeleteUrl) {
        this.accountDeleteUrl = accountDeleteUrl;
    }

    public String getDeleteAgreementUrl() {
        return deleteAgreementUrl;
    }

    public void setDeleteAgreementUrl(String deleteAgreementUrl) {
        this.deleteAgreementUrl = deleteAgreementUrl;
    }
}
