/*
 * Holds the current Activity and a Context in one lazily created shared instance, so SDK code can
 * reach them without passing them around.
 */
package com.velvonex.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.velvonex.sdk.utils.Log;

/**
 * Android 上下文 管理
 */
public class AndroidManager {

    private Context mContext;

    private static AndroidManager ins;

    public static AndroidManager getIns() {
        if (ins == null) {
            ins = new AndroidManager();
        }
        return ins;
    }
    private Activity currActivity;

    private AndroidManager() {
    }

    public void setCurrActivity(Activity currActivity) {
        this.currActivity = currActivity;
    }

    public Activity getCurrActivity() {
        if(null == currActivity)
            Log.e("没有设置当前activity");
        return currActivity;
    }


    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public Context getContext() {
        if (mContext == null) {
            // With no Context set, it falls back to the current Activity's application context, so
            // setCurrActivity must have been called first.
            mContext = currActivity.getApplicationContext();
        }
        return mContext;
    }

    public void destroy(){
        // Only the Activity is cleared; the Context is kept.
        currActivity = null;
    }
}
