/*
 * Loads the optional third-party login modules named in ThirdLoginType by reflection, once, when
 * the lazily created singleton is first requested, and keeps the ones that load in a map keyed by
 * type. login and bindThirdAccount look up the module and delegate to it, or report code 1 with a
 * null result when it is absent. signOut and onActivityResult are forwarded to the modules in the
 * same way. login also keeps the caller's callback so getApiCallBack can hand it out later.
 */
package com.velvonex.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.util.ArrayMap;

import com.velvonex.sdk.iapi.account.IThirdLogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.utils.Log;

import java.util.Map;

public class ThirdLoginManager {

    /**
     * Created by the first get() call, and module loading happens in its constructor.
     */
    private static ThirdLoginManager ins;
    private Map<ThirdLoginType, IThirdLogin> loginMap;
    private ApiCallBack<LoginResult> mApiCallBack;

    public static ThirdLoginManager get() {
        if (ins == null) {
            ins = new ThirdLoginManager();
        }
        return ins;
    }


    private ThirdLoginManager() {
        Log.d("ThirdLoginManager init");
        init();
    }

    private void init() {
        loginMap = new ArrayMap<>();
        // Each enum constant is tried once, and the map is new here, so the hasLoginModule check
        // never skips a type during construction.
        ThirdLoginType[] types = ThirdLoginType.values();
        for (ThirdLoginType type : types) {
            if (!hasLoginModule(type)) {
                IThirdLogin thirdLogin = createThirdLogin(type);
                if (thirdLogin != null) {
                    loginMap.put(type, thirdLogin);
                } else {
                    // A module whose class is absent or cannot be built is logged under its enum
                    // constant name and left out, so hasLoginModule reports false for it from then
                    // on.
                    Log.d("\u7f3a\u4e4f\u7b2c\u4e09\u65b9\u767b\u5f55\u5e93\uff1a" + type.name());
                }
            }
        }
    }

    public void login(Activity activity, ThirdLoginType type, ApiCallBack<LoginResult> callBack) {
        // Only login records the callback; bindThirdAccount does not, so getApiCallBack keeps
        // returning the callback from the most recent login.
        this.mApiCallBack = callBack;
        if (hasLoginModule(type)) {
            getLoginModule(type).login(activity, callBack);
        } else {
            Log.d("login sdk null");
            callBack.onFinished(1, null);
        }

    }

    public void bindThirdAccount(Activity activity, ThirdLoginType type, ApiCallBack<LoginResult> callBack) {
        if (hasLoginModule(type)) {
            // Binding uses the same module login call as a normal sign-in, so the result arrives
            // through the same callback shape.
            getLoginModule(type).login(activity, callBack);
        } else {
            Log.d("login sdk null");
            callBack.onFinished(1, null);
        }
    }

    public void signOut(ThirdLoginType type) {
        if (hasLoginModule(type)) {
            getLoginModule(type).signOut();
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ThirdLoginManage onActivityResult, requestCode = " + requestCode);
        // Every loaded module receives each result, and the request code is not checked here.
        for (ThirdLoginType type : loginMap.keySet()) {
            getLoginModule(type).onActivityResult(requestCode, resultCode, data);
        }
    }

    public IThirdLogin createThirdLogin(ThirdLoginType type) {
        Class loginClass = null;

        try {
            // Class.forName throws when the module's class is not on the classpath; that and any
            // newInstance failure, such as a missing public no-argument constructor, are caught
            // below and yield null.
            loginClass = Class.forName(type.getClassName());
            // A class that exists but does not implement IThirdLogin also yields null, and nothing
            // is logged for it.
            if (IThirdLogin.class.isAssignableFrom(loginClass)) {
                IThirdLogin login = (IThirdLogin) loginClass.newInstance();
                Log.d("createThirdLogin:" + type.getName());
                return login;
            }
        } catch (Exception e) {
            Log.e("createThirdLogin:" + e);
        }

        return null;
    }

    private IThirdLogin getLoginModule(ThirdLoginType type) {
        return loginMap.get(type);
    }

    public boolean hasLoginModule(ThirdLoginType type) {
        return loginMap.containsKey(type);
    }

    public ApiCallBack<LoginResult> getApiCallBack() {
        return mApiCallBack;
    }
}
