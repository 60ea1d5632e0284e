/*
 * Base type for third-party sign-in providers. Only login must be implemented, and it reports
 * through the callback. signOut and onActivityResult are empty hooks that a provider overrides
 * when it needs them.
 */
package com.velvonex.sdk.iapi.account;

import android.app.Activity;
import android.content.Intent;

import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

public abstract class IThirdLogin {

    /*
     * 调用此接口登录
     * 由于一些渠道的登录流程中，需要将activity传入，所以使用抽象类，每个实现类中可以自己选择性的重写该方法。
     * */
    public abstract void login(Activity activity, ApiCallBack<LoginResult> callBack);

    /*
     * 登出
     * */
    public void signOut() {
    }

    /*
     * 返回
     * */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
