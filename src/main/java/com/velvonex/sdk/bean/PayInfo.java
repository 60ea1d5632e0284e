/*
 * A mutable holder that the game fills through its setters. Every value except platform is kept as
 * text, and nothing here parses or checks them.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * One payment order from the game. amount is in hundredths of the currency unit, as text
 * (e.g. "1299"); platform is the pay channel id; velvonexOrderId is the SDK server's order_sn.
 */
public class PayInfo implements Serializable {

    /**
     * Serializable, so an order can travel in an Intent or Bundle.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String velvonexProductId;
    private String velvonexOrderId;
    private String productId;
    private String productName;
    private String productDescribe;
    /**
     * Kept as text. For example, "500" means 5.00 in a currency with two decimals.
     */
    private String amount;
    private String currencyCode;
    private String realCurrencyCode;
    /**
     * count, cashBack and rate are stored as given, with no parsing or range checks.
     */
    private String count;
    private String cashBack;
    private String notifyUrl;
    private String rate;
    /**
     * Stays 0 until setPlatform is called.
     */
    private int platform;

    public PayInfo() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getVelvonexProductId() {
        return velvonexProductId;
    }

    public void setVelvonexProductId(String velvonexProductId) {
        this.velvonexProductId = velvonexProductId;
    }

    public String getVelvonexOrderId() {
        return velvonexOrderId;
    }

    public void setVelvonexOrderId(String velvonexOrderId) {
        this.velvonexOrderId = velvonexOrderId;
    }

    /**
     * productId and productDescribe have no getter; toString is what reads them out.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getRealCurrencyCode() {
        return realCurrencyCode;
    }

    public void setRealCurrencyCode(String realCurrencyCode) {
        this.realCurrencyCode = realCurrencyCode;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCashBack() {
        return cashBack;
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Writes every non-null field, including productId and productDescribe; Gson leaves null
        // fields out by default.
        return new Gson().toJson(this);
    }
}
