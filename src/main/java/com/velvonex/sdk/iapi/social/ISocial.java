/*
 * Common contract of a social module: two share overloads, one of them taking an Activity, plus a
 * hook for forwarded activity results.
 */
package com.velvonex.sdk.iapi.social;

import android.app.Activity;
import android.content.Intent;

import com.velvonex.sdk.iapi.callback.ApiCallBack;

/**
 * A share/social module. SocialManager loads implementations by class name through their static
 * getInstance().
 */
public interface ISocial {

    void share(IShareParams params, ApiCallBack<String> callBack);

    void share(Activity activity, IShareParams params, ApiCallBack<String> callBack);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
