/*
 * Achievement calls for Google: unlock, step increment and showing the achievements UI. Both
 * inherited share methods answer immediately without sharing anything.
 */
package com.velvonex.sdk.iapi.social;

import android.app.Activity;

import com.velvonex.sdk.iapi.callback.ApiCallBack;

/**
 * Google Play Games achievements. Google has no share here, so both share methods report code 1.
 */
public interface IGoogleSocial extends ISocial {

    void unlockAchievement(String achievementId);

    void increment(String achievementId, int numSteps);

    void showAchievements();

    @Override
    default void share(IShareParams params, ApiCallBack<String> callBack) {
        // With a null callback, share does nothing at all.
        if (callBack != null) {
            callBack.onFinished(1, "share not supported");
        }
    }

    @Override
    default void share(Activity activity, IShareParams params, ApiCallBack<String> callBack) {
        // The activity is ignored and the call delegates to the other overload, so both return the
        // same code 1 answer.
        share(params, callBack);
    }
}
