/*
 * One stateless instance serves all callers. It posts a task to the activity's decor view and
 * reads the root window insets there. It calls back exactly once, with a fresh NotchScreenInfo,
 * whatever it finds. The info is filled in only when the API level is 28 or higher and a cutout
 * with at least one bounding rectangle exists.
 */
package com.velvonex.sdk.utils.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Reports whether the activity's window has a display cutout (API 28+; earlier devices report
 * none).
 */
public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * The answer arrives on the main thread once the window is attached, since the insets are not
     * known before (this is often called from the host's onCreate).
     */
    public void getNotchInfo(Activity activity, final INotchScreen.NotchScreenCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        // post queues the lambda on the main thread behind pending work, giving the window a
        // chance to attach before the insets are read.
        decorView.post(() -> {
            INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = decorView.getRootWindowInsets();
                // Insets are null while the view is detached, and the cutout is null on screens
                // without one; both leave hasNotch false.
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                    info.hasNotch = true;
                    info.notchRects = cutout.getBoundingRects();
                }
            }
            // This is reached on every path, including older API levels, so the caller always
            // receives an answer.
            callback.onResult(info);
        });
    }
}
