/*
 * Sends permission-handling errors unchanged to Log.e.
 */
package com.pelvero.jz3d.permission.util;

import com.velvonex.sdk.utils.Log;

/**
 * Error log of the permission handling.
 */
public class LogUtil {

    public static void e(String msg) {
        Log.e(msg);
    }
}
