// Stands in for the Unity engine host: com.unity3d.player.UnityPlayer (only the members the wrapper uses).
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** The activity hosting the engine; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Every UnitySendMessage call in order, each as {obj, method, msg}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Only records and prints the call; no engine receives it, unlike the real method.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        sentMessages.add(new String[]{obj, method, msg});
        System.out.println("UnitySendMessage " + obj + "." + method + "(" + msg + ")");
    }
}
