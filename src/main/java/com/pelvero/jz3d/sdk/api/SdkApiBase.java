/*
 * Holds the activity and UserSystemBase it was built with and publishes itself in a static field.
 * The most recently built instance is what getInstance returns, until that same instance's
 * onDestroy clears it.
 */
package com.pelvero.jz3d.sdk.api;

import android.content.Intent;
import android.os.Bundle;

import com.pelvero.jz3d.GYBaseActivity;
import com.pelvero.jz3d.usersystem.UserSystemBase;

/**
 * The facade the game scripts call, reached through getInstance(). Scripts call from the engine
 * thread, so every entry call is handed to the UI thread before it reaches the UserSystemBase.
 */
public class SdkApiBase {

    private static SdkApiBase sInstance;

    private final GYBaseActivity mActivity;
    private final UserSystemBase mUserSystem;

    public SdkApiBase(GYBaseActivity activity, UserSystemBase userSystem) {
        mActivity = activity;
        mUserSystem = userSystem;
        // Registering in the constructor means a second construction replaces the first for all
        // getInstance callers.
        sInstance = this;
    }

    public static SdkApiBase getInstance() {
        return sInstance;
    }

    public void initSDK() {
        // Each of these calls returns at once, and the work runs later on the UI thread. initSDK
        // also hands over the activity, so UserSystemBase's mActivity is set there.
        mActivity.runOnUiThread(() -> mUserSystem.initSDK(mActivity));
    }

    public void login() {
        mActivity.runOnUiThread(() -> mUserSystem.login());
    }

    public void logout() {
        mActivity.runOnUiThread(() -> mUserSystem.logout());
    }

    public void purchase(final String json) {
        mActivity.runOnUiThread(() -> mUserSystem.purchase(json));
    }

    public void extraAPI(final int flag, final String json) {
        mActivity.runOnUiThread(() -> mUserSystem.extraAPI(flag, json));
    }

    public void exitGame() {
        mActivity.runOnUiThread(() -> mUserSystem.exitGame());
    }

    /**
     * Unlike the posted calls, these two return their value directly and run on the caller's
     * thread.
     */
    public String getChannel() {
        return mUserSystem.getChannel();
    }

    public String getChannelVar(int key) {
        return mUserSystem.getChannelVar(key);
    }

    public void onDestroy() {
        // The check keeps an older instance that is destroyed after a newer one was built from
        // clearing the newer one.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
