/*
 * Looks up a string resource by name at run time.
 */
package com.pelvero.jz3d.utils;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.velvonex.sdk.base.AndroidManager;

/**
 * Localized texts of the game wrapper, looked up by string resource name.
 */
public class LanguageUtil {

    /** Returns the string resource named key, or key itself when there is none. */
    public static String getString(String key) {
        // Uses the activity the engine shows when there is one, otherwise the context held by
        // AndroidManager.
        Context context = UnityPlayer.currentActivity != null
                ? UnityPlayer.currentActivity : AndroidManager.getIns().getContext();
        // getIdentifier returns 0 when no string resource has that name.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
