/*
 * Gson target for parsing purchase JSON. With getters only, the fields come solely from parsing,
 * and any other keys in the JSON are ignored.
 */
package com.velvonex.sdk.pay.utils;

import com.google.gson.Gson;

/**
 * The fields of a Play purchase's original JSON that the SDK reads. Field names are the Play JSON
 * keys. obfuscatedProfileId carries the SDK order_sn, obfuscatedAccountId the user id.
 */
public class VelvonexPurchase {

    private String purchaseToken;
    private String obfuscatedProfileId;
    private String obfuscatedAccountId;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Override
    public String toString() {
        // Only these three fields are re-serialized, so the output is not the full purchase JSON,
        // and null fields are left out.
        return new Gson().toJson(this);
    }
}
