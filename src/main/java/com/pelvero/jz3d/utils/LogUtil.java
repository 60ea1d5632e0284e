/*
 * Debug messages go through String.format, then to Log.d.
 */
package com.pelvero.jz3d.utils;

import com.velvonex.sdk.utils.Log;

/**
 * Debug log of the game wrapper.
 */
public class LogUtil {

    /** Formats only when arguments are given, so free text containing '%' is logged as is. */
    public static void LOGD(String fmt, Object... args) {
        // For example, LOGD("50%") logs 50%, while LOGD("%d%%", 50) also logs 50%.
        Log.d(args.length > 0 ? String.format(fmt, args) : fmt);
    }
}
