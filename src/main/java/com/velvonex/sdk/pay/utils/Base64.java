/*
 * Turns purchase JSON into a Base64 string of its UTF-8 bytes, from either a Purchase or a raw
 * JSON string.
 */
package com.velvonex.sdk.pay.utils;

import com.android.billingclient.api.Purchase;

import java.nio.charset.Charset;

/**
 * Encodes a Play purchase's original JSON for the SDK server (channel_product.channel_data,
 * appointment): URL-safe Base64 without line breaks, decoded again with flag 10
 * (URL_SAFE | NO_WRAP) and parsed as VelvonexPurchase.
 */
public class Base64 {

    public static String encodeGooglePurchase(Purchase purchase) {
        return encodeGooglePurchase(purchase.getOriginalJson());
    }

    public static String encodeGooglePurchase(String json) {
        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP drops line breaks, while the =
        // padding is kept. Naming UTF-8 makes the bytes independent of the platform's default
        // charset.
        return android.util.Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }
}
