/*
 * Static wrappers that write every message under one fixed tag. String.valueOf turns a null
 * message into the text null instead of throwing.
 */
package com.velvonex.sdk.utils;

/**
 * SDK logger over android.util.Log with one tag. Debug and info output only while
 * Constants.DEBUG is true (it may carry session ids and request bodies); warnings and errors
 * always go out.
 */
public class Log {

    private static final String TAG = "VelvonexSDK";

    public static void d(String msg) {
        if (Constants.DEBUG) {
            android.util.Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (Constants.DEBUG) {
            // The caller's tag does not become the log tag; it is prefixed to the message, so all
            // output stays under TAG.
            android.util.Log.d(TAG, tag + " " + msg);
        }
    }

    public static void i(String msg) {
        if (Constants.DEBUG) {
            android.util.Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
