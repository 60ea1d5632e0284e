/*
 * Wraps an optional user-center module that is loaded by class name through reflection, so the SDK
 * works whether or not that module is packaged. If loading or init fails, the error is logged and
 * the wrapped instance stays null, which makes every forwarding method a no-op. Each call sits in
 * a try/catch that only logs, so failures inside the module never reach the caller.
 */
package com.velvonex.sdk.base;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.iapi.account.IUserCenter;
import com.velvonex.sdk.utils.Log;

import java.lang.reflect.Method;

/**
 * UserCenterAdapter 承接 UserCenter
 */
public class UserCenterManager {

    private IUserCenter mUserCenter;

    private static UserCenterManager ins;

    private UserCenterManager(){
        try{
            // Needs a public no-argument constructor; init runs once, right after the instance is
            // created.
            mUserCenter = (IUserCenter) Class.forName("com.velvonex.sdk.usercenter.UserCenter").newInstance();
            mUserCenter.init();
        }catch (Exception e){
            Log.e("UserCenterAdapter error " + e);
        }
    }

    public static UserCenterManager get(){
        if(ins == null){
            ins = new UserCenterManager();
        }

        return ins;
    }

    public void showFloatWindow(){
        try{
            // The float window is shown only once AccountManager has a user.
            if (mUserCenter != null && AccountManager.newInstance().getUser() != null) {
                mUserCenter.showFloatWindow();
            }
        }catch (Exception e){
            Log.e("showFloatWindow error " + e);
        }
    }

    public void hideFloatWindow(){
        try{
            if (mUserCenter != null)
                mUserCenter.hideFloatWindow();
        }catch (Exception e){
            Log.e("hideFloatWindow error " + e);
        }
    }

    public void release() {
        try{
            if(mUserCenter != null){
                mUserCenter.release();
            }
        }catch (Exception e){
            Log.e("release error " + e);
        }
    }

    public void gotoFloatView(boolean isPassword) {
        try{
            if(mUserCenter != null){
                mUserCenter.gotoFloatView(isPassword);
            }
        }catch (Exception e){
            Log.e("gotoFloatView is error " + e);
        }
    }

    public void openNaverBBS(){
        try{
            // Loaded by name on every call, independent of the user-center module; if the class is
            // missing, an error is logged and nothing else happens.
            Class<?> clazz = Class.forName("com.velvonex.sdk.naver.NaverBBS");
            Object obj = clazz.getConstructor().newInstance();
            Method method = clazz.getMethod("startHome");
            method.invoke(obj);
        }catch (Exception e){
            Log.e("openNaverBBS error " + e);
        }

    }

    public void gotoCustomer(RoleInfo roleInfo) {
        try{
            if(mUserCenter != null){
                mUserCenter.gotoCustomer(roleInfo);
            }
        }catch (Exception e){
            Log.e("gotoCustomer is error " + e);
        }
    }

    public void gotoUserCenter(String params) {
        try{
            if(mUserCenter != null){
                mUserCenter.gotoUserCenter(params);
            }
        }catch (Exception e){
            Log.e("gotoUserCenter is error " + e);
        }
    }

}
