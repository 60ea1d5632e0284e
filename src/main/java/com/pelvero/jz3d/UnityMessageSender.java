/*
 * Static bridge that posts a named method call with a string payload to the fixed receiver object
 * in the game scripts.
 */
package com.pelvero.jz3d;

import com.unity3d.player.UnityPlayer;

/**
 * Sends results from the SDK to the game scripts. Method names used: OnInit, OnLogin, OnLogout,
 * OnExtraAPI.
 */
public final class UnityMessageSender {

    /** Name of the game object whose script receives the messages. */
    public static final String RECEIVER = "SDKManager";

    private UnityMessageSender() {
    }

    public static void sendToSdk(String method, String message) {
        // Null becomes an empty string, so the script handler always receives a string.
        UnityPlayer.UnitySendMessage(RECEIVER, method, message == null ? "" : message);
    }
}
