/*
 * The SDK side that the facade calls on the UI thread. initSDK only stores the activity, so
 * overrides that call super keep mActivity set before login, purchase or the other calls use it.
 */
package com.pelvero.jz3d.usersystem;

import com.pelvero.jz3d.GYBaseActivity;

/**
 * Contract between the script facade (SdkApiBase) and the SDK glue.
 */
public abstract class UserSystemBase {

    /**
     * Null until initSDK runs.
     */
    protected GYBaseActivity mActivity;

    /** Set once the SDK has reported a successful init. */
    protected boolean mInited;

    public void initSDK(GYBaseActivity activity) {
        mActivity = activity;
    }

    public abstract void login();

    public abstract void logout();

    public abstract void purchase(String json);

    public abstract void extraAPI(int flag, String json);

    public abstract String getChannel();

    public abstract void exitGame();

    public abstract String getChannelVar(int key);
}
