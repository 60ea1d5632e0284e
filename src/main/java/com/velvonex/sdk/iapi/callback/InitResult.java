/*
 * Holds one message string set at construction. There is no setter, and toString wraps the message
 * in a readable form for logs.
 */
package com.velvonex.sdk.iapi.callback;

/**
 * Result of VelvonexSDK.init: a message describing success or the failure reason.
 */
public class InitResult {

    private String message;

    public InitResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "InitResult{message='" + message + "'}";
    }
}
