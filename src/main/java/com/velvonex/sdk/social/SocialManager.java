/*
 * Loads optional social modules by reflection on first use and routes share, activity-result and
 * achievement calls to them. Construction fills a map from SocialType to the ISocial instance
 * returned by the static getInstance of each type's class. It skips types whose class cannot be
 * loaded or invoked. A share for a type absent from the map reports code 1, and achievement calls
 * without the Google module do nothing.
 */
package com.velvonex.sdk.social;

import android.app.Activity;
import android.content.Intent;
import android.util.ArrayMap;

import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.social.IGoogleSocial;
import com.velvonex.sdk.iapi.social.IShareParams;
import com.velvonex.sdk.iapi.social.ISocial;
import com.velvonex.sdk.utils.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class SocialManager {

    private static SocialManager ins;

    /**
     * Holds only the modules that loaded, so the other methods test presence in this map to decide
     * whether a type is available.
     */
    private Map<SocialType, ISocial> socialMap;


    private SocialManager(){
        Log.d("SocialManager init");
        init();
    }

    public static SocialManager get(){
        if (ins==null){
            ins = new SocialManager();
        }
        return ins;
    }

    private void init(){
        socialMap = new ArrayMap<>();
        SocialType[] types = SocialType.values();
        for (SocialType socialType : types){
            // The map is new and empty here, so this check passes for each enum constant.
            if (!hasSocialModule(socialType)) {
                ISocial social = createSocialModule(socialType);
                if (social != null) {
                    socialMap.put(socialType, social);
                }else {
                    Log.d("缺乏第三方分享库：" + socialType.name());
                }
            }
        }
    }

    /**
     * 分享
     */
    public void share(IShareParams params, ApiCallBack<String> callBack){
        SocialType type = params.getWay();
        if (hasSocialModule(type)){
            getSocialModule(type).share(params, callBack);
        }else {
            Log.d("share sdk null");
            // A missing module reports code 1 with a message, so callBack must not be null on this
            // path.
            callBack.onFinished(1,"share sdk null");
        }
    }

    /**
     * 分享
     */
    public void share(Activity activity, IShareParams params, ApiCallBack<String> callBack){
        SocialType type = params.getWay();
        if (hasSocialModule(type)){
            getSocialModule(type).share(activity, params, callBack);
        }else {
            Log.d("share sdk null");
            callBack.onFinished(1,"share sdk null");
        }
    }

    /**
     * Activity Result
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("ShareManage onActivityResult, requestCode = " + requestCode);
        // Every loaded module receives each result, whatever its requestCode, and is left to
        // filter by that code itself.
        for (SocialType type : socialMap.keySet()){
            getSocialModule(type).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 创造模块对象
     */
    public ISocial createSocialModule(SocialType socialType){
        ISocial social = null;
        Class clazz = null;
        // Any failure is caught and yields null: class not found, no getInstance method, an
        // invocation error or a failed cast. invoke(null) works only when getInstance is static.
        try {
            clazz = Class.forName(socialType.getClassName());
            Method getIns = clazz.getDeclaredMethod("getInstance");
            social = (ISocial) getIns.invoke(null);
            Log.d("createSocial:type--"+socialType.getName());
        }catch (Exception e){
            // 模块不存在时返回 null
            social = null;
        }
        return social;
    }

    /**
     * 获取模块对象
     */
    private ISocial getSocialModule(SocialType socialType){
        return socialMap.get(socialType);
    }

    /**
     * 包含模块对象
     */
    private boolean hasSocialModule(SocialType socialType){
        return socialMap.containsKey(socialType);
    }

    /**
     * 解锁成就
     */
    public void unlockAchievement(String achievementId){
        // The Google module is cast to IGoogleSocial, so its class must implement that interface.
        if (hasSocialModule(SocialType.GOOGLE)){
            IGoogleSocial social = (IGoogleSocial) getSocialModule(SocialType.GOOGLE);
            social.unlockAchievement(achievementId);
        }
    }

    /**
     * 增加进度
     */
    public void increment(String achievementId, int numSteps){
        if (hasSocialModule(SocialType.GOOGLE)){
            IGoogleSocial social = (IGoogleSocial) getSocialModule(SocialType.GOOGLE);
            social.increment(achievementId, numSteps);
        }
    }

    /**
     * 查看成就
     */
    public void showAchievements(){
        if (hasSocialModule(SocialType.GOOGLE)){
            IGoogleSocial social = (IGoogleSocial) getSocialModule(SocialType.GOOGLE);
            social.showAchievements();
        }
    }
}
