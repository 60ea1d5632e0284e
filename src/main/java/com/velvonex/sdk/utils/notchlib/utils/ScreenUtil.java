/*
 * Reads the current orientation from AndroidManager's context; every value other than portrait,
 * including undefined, gives false.
 */
package com.velvonex.sdk.utils.notchlib.utils;

import android.content.res.Configuration;

import com.velvonex.sdk.base.AndroidManager;

/**
 * Screen orientation of the app.
 */
public class ScreenUtil {
    private ScreenUtil() {
    }

    public static boolean isPortrait() {
        return AndroidManager.getIns().getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}
