/*
 * Contract for the float-window user center. init prepares the window, and show, hide and release
 * manage it and may throw. The goto methods open the float view or customer service.
 */
package com.velvonex.sdk.iapi.account;

import com.velvonex.sdk.bean.RoleInfo;

public interface IUserCenter {

    /*
     * 利用该方法实现浮窗的初始化
     * */
    void init();

    /*
     * 重新拉取用户信息，在登陆成功后调用
     * */
    void gotoUserCenter(String sessionKey);

    /*
     * 显示浮窗
     * */
    void showFloatWindow() throws Exception;

    /*
     * 隐藏浮窗
     * */
    void hideFloatWindow() throws Exception;

    /*
     * 销毁浮窗
     * */
    void release() throws Exception;

    /*
     * 打开悬浮窗
     * */
    void gotoFloatView(boolean isPassword);

    /*
     * 打开客服
     * */
    void gotoCustomer(RoleInfo roleInfo);
}
