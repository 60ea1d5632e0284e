/*
 * Lazily created entry point for login UI calls. On construction it tries each LoginUiType in
 * declaration order and keeps the first class that loads by reflection and implements ILoginUi.
 * Every later call forwards to that module. If no module was found, the call does nothing or
 * reports status 1. onLoginRsp first fetches VIP status, then runs the module's onLoginRsp,
 * message tips, the login-success event and preRegister, in that order, inside the response
 * callback.
 */
package com.velvonex.sdk.login;

import android.content.Intent;

import com.velvonex.sdk.action.MessageTipsAction;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.base.UserCenterManager;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.account.ILoginUi;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.pay.PayManager;
import com.velvonex.sdk.ui.widget.ExitDialog;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import org.json.JSONObject;

public class LoginUiManager {

    private static LoginUiManager ins;
    private ILoginUi loginUiModule;
    private LoginUiType loginUiType;

    private LoginUiManager() {
        Log.d("LoginUiManager init");
        // Runs before UserCenterManager.get(), so the login module is chosen first.
        init();
        UserCenterManager.get();
    }

    public static LoginUiManager get() {
        // Created on the first get() and reused after that.
        if (ins == null) {
            ins = new LoginUiManager();
        }
        return ins;
    }

    private void init() {
        // The first type that yields a module wins, and later types are never tried. If a type's
        // class is absent, Class.forName throws, the error is logged and the next type is tried.
        LoginUiType[] loginUiTypes = LoginUiType.values();
        for (LoginUiType type : loginUiTypes) {
            ILoginUi loginUiModule = createLoginUiModule(type);
            if (loginUiModule != null) {
                this.loginUiModule = loginUiModule;
                loginUiType = type;
                break;
            }
        }
    }

    /*
     * 调用此接口登录
     * */
    public void invokeLoginUI(ApiCallBack<LoginResult> callBack) {
        // A null callback throws rather than being ignored, because every outcome is reported
        // through it.
        if (callBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }

        if (loginUiModule != null) {
            ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().invokeLoginUI());
            loginUiModule.invokeLoginUI(callBack);
        } else {
            // With no module found at construction, the callback gets status 1 and the "sdk not
            // init yet" message.
            callBack.onFinished(1,
                    new LoginResult(new Account(), "sdk not init yet"));
        }
    }

    /*
     * 调用此接口登出
     * */
    public void logout(ApiCallBack<LoginResult> callBack) {
        if (callBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }

        if (loginUiModule != null) {
            // The logout event reaches observers before the module's logout runs.
            ObserverManager.getInstance().notifyObservers(AfActionUtils.
                    getInstance().onLogoutCallback(1));
            loginUiModule.logout(callBack);
        } else {
            callBack.onFinished(1,
                    new LoginResult(new Account(), "loginUiModule is null"));
        }
    }

    /*
     * 重新显示并拉取用户信息
     * */
    public void onLoginRsp(User user) {
        // A null user or missing module ends the process with System.exit(0), so the return is
        // never reached.
        if (user == null || loginUiModule == null) {
            Log.e("user or loginUiModule can not be null.");
            System.exit(0);
            return;
        }

        // The module's onLoginRsp runs inside this callback for any code. On a non-zero code, the
        // user's VIP flag is left unchanged.
        VelvonexHttpHelper.getInstance().getVipInfo(user, (code, object) -> {
            if (code == 0) {
                JSONObject content = object.optJSONObject("content");
                // Example: content {"is_vip":true} gives true. A missing content object or missing
                // key gives false.
                user.setVip(content != null && content.optBoolean("is_vip", false)); // 是否是VIP
            }
            Log.d("VelvonexSDK onLoginRsp, user = " + user);
            // 已获取用户Vip信息后， 在走正常登录流程。
            loginUiModule.onLoginRsp(user);
            MessageTipsAction.getInstance().showMessageList(1, user); //展示服务掉线客服通知
            // 通知ui 登录信息刷新
            ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_LOGIN_SUCCESS));

            // Runs last, after the module, the message tips and the login-success event.
            PayManager.getInstance().preRegister();
        });
    }


    /*
     * 展示浮窗
     * */
    public void showFloatWindow() {
        if (loginUiModule != null) {
            loginUiModule.showFloatWindow();
        }
    }

    /*
     * 隐藏浮窗
     * */
    public void hideFloatWindow() {
        if (loginUiModule != null) {
            loginUiModule.hideFloatWindow();
        }
    }

    /*
     * 打开日本的Naver论坛
     * */
    public void openNaverBBS() {
        if (loginUiModule != null) {
            loginUiModule.openNaverBBS();
        }
    }

    public void gotoFloatView(boolean isPassword) {
        if (loginUiModule != null) {
            loginUiModule.gotoFloatView(isPassword);
        }
    }

    public void gotoCustomer(RoleInfo roleInfo) {
        if (loginUiModule != null) {
            loginUiModule.gotoCustomer(roleInfo);
        }
    }

    /*
     * 返回
     * */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginUiModule != null) {
            loginUiModule.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * 打开使用条款
     * */
    public void useProtocol() {
        if (loginUiModule != null) {
            loginUiModule.useProtocol();
        }
    }

    /*
     * 打开隐私政策
     * */
    public void privacyPolicy() {
        if (loginUiModule != null) {
            loginUiModule.privacyPolicy();
        }
    }

    /**
     * Returns null when the class cannot be loaded, does not implement ILoginUi, or cannot be
     * built with newInstance. newInstance needs an accessible no-arg constructor, which
     * BaseLoginUi has.
     */
    private ILoginUi createLoginUiModule(LoginUiType type) {
        try {
            Class clazz = Class.forName(type.getClassName());
            if (ILoginUi.class.isAssignableFrom(clazz)) {
                ILoginUi result = (ILoginUi) clazz.newInstance();
                Log.d("createLoginUiModule:type--" + type.getName());
                return result;
            }
        } catch (Exception e) {
            Log.e("createLoginUiModule:" + e);
        }

        return null;
    }

    /**
     * True only when the chosen type is JAPAN_LOGIN_UI. It is false when no module was found.
     */
    public boolean isJapanLoginUi() {
        return loginUiType != null && loginUiType == LoginUiType.JAPAN_LOGIN_UI;
    }

    /**
     * Shows the exit dialog on the current activity and hands the callback to it unchanged.
     */
    public void exit(ApiCallBack<String> callback) {
        new ExitDialog(AndroidManager.getIns().getCurrActivity(), callback).show();
    }
}
