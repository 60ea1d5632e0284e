/*
 * Login UI contract that LoginUiManager forwards every call to. It starts login and logout with a
 * result callback, receives the logged-in user, drives the float window and customer service, and
 * relays activity results.
 */
package com.velvonex.sdk.iapi.account;

import android.content.Intent;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

/**
 * openNaverBBS, privacyPolicy and useProtocol have empty default bodies. BaseLoginUi does not
 * override them, so through it those calls do nothing.
 */
public interface ILoginUi {

    /*
     * 调用此接口登录
     * */
    void invokeLoginUI(ApiCallBack<LoginResult> mLoginCallBack);

    /*
     * 调用此接口登出
     * */
    void logout(ApiCallBack<LoginResult> back);

    /*
     * 重新显示并拉取用户信息 user 用户信息
     * */
    void onLoginRsp(User user);

    /*
     * 展示浮窗
     * */
    void showFloatWindow();

    /*
     * 隐藏浮窗
     * */
    void hideFloatWindow();

    /*
     * 打开日本的Naver论坛
     * */
    default void openNaverBBS() {
    }

    /*
     * 打开悬浮窗
     * */
    void gotoFloatView(boolean isPassword);

    /*
     * 打开客服
     * */
    void gotoCustomer(RoleInfo roleInfo);

    /*
     * 打开隐私政策
     * */
    default void privacyPolicy() {
    }

    /*
     * 打开使用条款
     * */
    default void useProtocol() {
    }

    /*
     * 返回
     * */
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
