/*
 * Creates one shared main-looper Handler lazily, using double-checked locking. volatile makes the
 * finished instance visible to every thread that reads it.
 */
package com.velvonex.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, for posting work to the UI thread.
 */
public class TdPoolHandler {

    private static volatile Handler handler;

    public static Handler getHandler() {
        if (handler == null) {
            synchronized (TdPoolHandler.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }
}
