/*
 * Round-trips a Play Billing purchase through the pay code's encoding. The same JSON is encoded
 * once from a Purchase and once as a raw string, and the two results must match. The result is
 * then decoded with android.util.Base64 flags 10 (URL_SAFE | NO_WRAP) and parsed by Gson back into
 * the SDK's purchase type.
 */
package com.velvonex.sdk.pay.utils;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.velvonex.testing.SdkTest;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class Base64Test extends SdkTest {

    /** Encoded as the pay code sends it, decoded as GooglePlayPay/ReGooglePay read it back (flag 10). */
    @Test
    public void purchaseEncodingDecodesBackIntoItsFields() throws Exception {
        // The token mixes '/', '+', '?', a non-ASCII letter and '~~', so the check at the end
        // covers both URL-safe alphabet bytes and multi-byte UTF-8.
        String json = "{\"orderId\":\"GPA.3374-1\",\"productId\":\"gem_60\",\"purchaseToken\":\"tok/+?é~~\","
                + "\"obfuscatedAccountId\":\"uid-7\",\"obfuscatedProfileId\":\"SN202401\"}";
        String encoded = Base64.encodeGooglePurchase(new Purchase(json, "sig"));
        assertEquals(encoded, Base64.encodeGooglePurchase(json));
        // Flags 10 make the decoder expect the URL-safe alphabet with no line breaks, so none of
        // '+', '/' or newline may appear.
        assertFalse(encoded.matches(".*[+/\\n].*"));

        String decoded = new String(android.util.Base64.decode(encoded.getBytes(), 10), StandardCharsets.UTF_8);
        VelvonexPurchase purchase = new Gson().fromJson(decoded, VelvonexPurchase.class);
        assertEquals("tok/+?é~~", purchase.getPurchaseToken());
        assertEquals("SN202401", purchase.getObfuscatedProfileId());
        assertEquals("uid-7", purchase.getObfuscatedAccountId());
    }
}
