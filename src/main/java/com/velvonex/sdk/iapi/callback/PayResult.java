/*
 * Holds the order JSON and a player message, both set at construction with no setters.
 */
package com.velvonex.sdk.iapi.callback;

import org.json.JSONObject;

/**
 * Result of a pay step: the order data as JSON (server content or the request that was sent) and
 * a message for the player.
 */
public class PayResult {

    private JSONObject payInfo;
    private String message;

    public PayResult(JSONObject payInfo, String message) {
        this.payInfo = payInfo;
        this.message = message;
    }

    public JSONObject getPayInfo() {
        return payInfo;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The JSONObject is concatenated through its toString, so the full order JSON appears in
        // this text. A null prints as null.
        return "PayResult{payInfo=" + payInfo + ", message='" + message + "'}";
    }
}
