/*
 * Callback and result types used by NotchScreenManager; the result is a plain mutable holder whose
 * hasNotch stays false unless it is set.
 */
package com.velvonex.sdk.utils.notchlib;

import android.graphics.Rect;

import java.util.List;

/**
 * Types of the notch (display cutout) query.
 */
public interface INotchScreen {

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo info);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
        /**
         * Cutout rectangles in window coordinates; set only when hasNotch.
         */
        public List<Rect> notchRects;
    }
}
