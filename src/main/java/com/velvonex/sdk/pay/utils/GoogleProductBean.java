/*
 * Data holder for one store product, filled through setters. toString serializes every non-null
 * field with Gson, keyed by field name except for the currency code.
 */
package com.velvonex.sdk.pay.utils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One Play product as handed to the game by getSkuDetails; toString is its JSON object.
 */
public class GoogleProductBean {

    private String productId;
    private String productDesc;
    private String productName;
    private String productType;
    private String title;
    private String price;
    // The game wrapper reads the currency under this key (flag 2005).
    @SerializedName("price_currency_code")
    private String priceCurrencyCode;

    /**
     * All fields start null and stay out of the JSON until their setter runs.
     */
    public GoogleProductBean() {
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String toString() {
        // A new Gson is made on each call, and unset fields are omitted. For example, a bean with
        // only productId "p1" and price "1.00" set yields {"productId":"p1","price":"1.00"}.
        return new Gson().toJson(this);
    }
}
