/*
 * Exposes a single facade through which a game reaches startup, login, payment, social, feedback
 * and permission features, mostly by forwarding each call to a manager singleton.
 * onCreateApplication must run first: it stores the application context and opens the database,
 * and init refuses to run without that context. init records the current activity, starts the
 * heartbeat and waits for the HTTP configuration callback, which sets the isInit flag that
 * getUserType depends on. The host activity must forward its lifecycle calls and activity results
 * here so float windows, FCM intents, payment, social and permission results reach their managers.
 */
package com.velvonex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.base.HeartBeatTask;
import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CountryCodeConfig;
import com.velvonex.sdk.database.DbHelper;
import com.velvonex.sdk.firebase.VelvoNexFcm;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.callback.PermissionCallBack;
import com.velvonex.sdk.iapi.social.IShareParams;
import com.velvonex.sdk.login.LoginUiManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.pay.PayManager;
import com.velvonex.sdk.permissions.PermissionManager;
import com.velvonex.sdk.permissions.PermissionParams;
import com.velvonex.sdk.social.SocialManager;
import com.velvonex.sdk.ui.widget.UserScoreDialog;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.EmailUtils;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.OldGamePkg;
import com.velvonex.sdk.utils.ReviewUtil;
import com.velvonex.sdk.utils.ShareUtil;
import com.velvonex.sdk.utils.TdPoolHandler;
import com.velvonex.sdk.utils.ThreadPoolUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VelvonexSDK {

    /**
     * Becomes true only in the success branch of the configuration callback in init, and is reset
     * to false on every failure path, so it reflects the last init outcome rather than whether
     * init was ever called.
     */
    private boolean isInit = false;

    private static VelvonexSDK instance;

    private IAccountActionCallback mIAccountActionCallback;

    private VelvonexSDK() {
    }

    /**
     * 获取单例
     */
    public static VelvonexSDK newInstance() {
        // Lazily creates the one instance; the second null check inside the lock stops two threads
        // that both passed the first check from each constructing an object. If construction
        // throws, the error is logged and whatever instance holds, possibly null, is returned.
        try {
            if (instance == null) {
                synchronized (VelvonexSDK.class) {
                    if (instance == null) {
                        instance = new VelvonexSDK();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("newInstance:" + e.getMessage());
        }
        return instance;
    }

    private boolean isSDKInit() {
        // Both conditions are needed: isInit alone could be true while no current activity has
        // been recorded.
        return AndroidManager.getIns().getCurrActivity() != null && isInit;
    }

    /**
     * 初始化后的回调在Application的onCreate调用各依赖三方SDK的初始化接口
     */
    public void onCreateApplication(Context context) {
        // init throws if this context was never set, so this method has to run before init.
        AndroidManager.getIns().setContext(context);
        DeviceInfo.getInstance().setGoogleAdId(context);
        EventMessage evm = new EventMessage();
        evm.what = Constants.EventCode.ON_CREATE;
        //回调给Observers
        ObserverManager.getInstance().notifyObservers(evm);
        //初始化数据库及上次登录账号
        initDatabase();
    }

    /**
     * Application初始化后主动调用SDK初始化
     */
    public void init(Activity activity, int orientation, ApiCallBack<InitResult> apiCallBack) {
        // Fails by throwing rather than through the callback, because the callback itself may be
        // the null argument.
        if (activity == null || apiCallBack == null || AndroidManager.getIns().getContext() == null) {
            Log.e("VelvonexSDK init fail,context can not be null");
            throw new RuntimeException("VelvonexSDK init fail,context can not be null");
        }
        // A repeated call does not redo setup: it re-handles an FCM notification carried by the
        // activity's launch intent and reports success again with a distinct message.
        if (isInit) {
            Log.d("VelvonexSDK is already init");
            VelvoNexFcm.getInstance().setFcmNotification(activity.getIntent());
            apiCallBack.onFinished(Constants.StatusCode.INIT_SUCCESS, new InitResult("VelvonexSDK is already init"));
            return;
        }
        try {
            AndroidManager.getIns().setCurrActivity(activity);
            SdkInfo.get().setSdkBrand(orientation);
            Log.d("VelvonexSDK init");
            // The returned object is discarded; the call is made only for the side effects of
            // get() on first use.
            LoginUiManager.get();
            //心跳包轮询
            HeartBeatTask.getInstance().start();

            //配置请求成功后，再进行后续操作
            VelvonexHttpHelper.getInstance().init((code, msg) -> {
                // The configuration callback treats code 1 as failure and any other code as
                // success; a failure is reported to the observers before the caller's callback
                // runs.
                if (code == 1) {
                    EventMessage message = AfActionUtils.getInstance().initResult(false);
                    ObserverManager.getInstance().notifyObservers(message);
                    isInit = false;
                    apiCallBack.onFinished(Constants.StatusCode.INIT_FAIL, new InitResult(msg));
                } else {
                    // The flag is set before the caller's callback runs, so code inside that
                    // callback already sees the SDK as initialised, for example getUserType
                    // returns a real value.
                    isInit = true;
                    apiCallBack.onFinished(Constants.StatusCode.INIT_SUCCESS, new InitResult("VelvonexSDK init success"));
                    Log.d("init success");
                    EventMessage message = AfActionUtils.getInstance().initResult(true);
                    ObserverManager.getInstance().notifyObservers(message);
                    VelvoNexFcm.getInstance().setFcmNotification(activity.getIntent());
                }
            });
        } catch (Exception e) {
            // Only catches exceptions thrown synchronously while starting setup; an exception
            // raised later inside the configuration callback does not reach this handler.
            e.printStackTrace();
            isInit = false;
            apiCallBack.onFinished(Constants.StatusCode.INIT_FAIL, new InitResult(e.toString()));
            EventMessage message = AfActionUtils.getInstance().initResult(false);
            ObserverManager.getInstance().notifyObservers(message);
        }
    }

    /**
     * 初始化支付
     */
    public void initPay(Activity activity, MidasInfo midasInfo, ApiCallBack<String> apiCallBack) {
        PayManager.getInstance().initPay(activity, midasInfo, apiCallBack);
    }


    /**
     * 打开登录界面
     */
    public void login(ApiCallBack<LoginResult> apiCallBack) {
        LoginUiManager.get().invokeLoginUI(apiCallBack);
    }

    /**
     * 打开网页协议
     */
    public void useProtocol() {
        LoginUiManager.get().useProtocol();
    }

    /**
     * 打开隐私协议
     */
    public void privacyPolicy() {
        LoginUiManager.get().privacyPolicy();
    }

    /**
     * 游戏内登出
     */
    public void logout(ApiCallBack<LoginResult> apiCallBack) {
        LoginUiManager.get().logout(apiCallBack);
    }

    /**
     * 设置当前登录用户
     */
    public void onLoginRsp(User user) {
        LoginUiManager.get().onLoginRsp(user);
    }

    /**
     * 支付
     */
    public void pay(PayInfo payInfo, ApiCallBack<PayResult> apiCallBack) {
        PayManager.getInstance().invokePayUI(payInfo, apiCallBack);
    }

    /**
     * 查询漏单记录
     */
    public synchronized void queryPreRecord(ApiCallBack<PayResult> apiCallback){
        // synchronized holds this facade's monitor only for the duration of the forwarding call.
        PayManager.getInstance().invokeQueryPreRecord(apiCallback);
    }

    /**
     * 获得所有的SkuDetails
     */
    public void getSkuDetails(List<String> skuList, ApiCallBack<Map<String, JSONObject>> apiCallback) {
        PayManager.getInstance().getSkuDetails(skuList, apiCallback);
    }

    /**
     * 获取对应类型的所有商品信息
     */
    public void getMarketInfo(MidasInfo midasInfo, ApiCallBack<String> apiCallBack) {
        PayManager.getInstance().getMarketInfo(midasInfo, apiCallBack);
    }

    /**
     * 打开NaverBBS界面
     */
    public void openNaverBBS() {
        LoginUiManager.get().openNaverBBS();
    }

    /**
     * 打开或关闭浮标界面
     */
    public void gotoFloatView(boolean isPassword) {
        LoginUiManager.get().gotoFloatView(isPassword);
    }

    /**
     * 打开退出界面
     */
    public void exit(final ApiCallBack<String> apiCallBack) {
        LoginUiManager.get().exit(apiCallBack);
    }

    /**
     * 上传角色信息
     * 参数1：Action Id
     * <p>
     * 参数2：角色信息
     */
    public void uploadRoleInfo(int action, RoleInfo roleInfo) {
        Log.d("VelvonexSDK uploadRoleInfo, action = " + action);
        ObserverManager.getInstance().uploadRoleInfo(action, roleInfo);
    }

    /**
     * 事件上报
     */
    public void trackEvent(String eventName) {
        ObserverManager.getInstance().afTrackEvent(eventName);
    }

    /**
     * 解锁成就</br>
     *
     * @param achievementId 成就 id
     */
    public void unlockAchievement(String achievementId) {
        SocialManager.get().unlockAchievement(achievementId);
    }

    /**
     * 成就的进度
     *
     * @param achievementId 成就 id
     * @param number        增加的进度
     */
    public void increment(String achievementId, int number) {
        SocialManager.get().increment(achievementId, number);
    }

    /**
     * 展示成就
     */
    public void showAchievements() {
        SocialManager.get().showAchievements();
    }

    /**
     * 获取当前登陆用户类型
     * SDK初始化之前则返回-1
     */
    public int getUserType() {
        // Returns -1 until init succeeds and a current activity is set, so callers can tell an
        // uninitialised SDK from a real user type.
        if (isSDKInit()) {
            return AccountManager.newInstance().getUserType();
        } else {
            return -1;
        }
    }

    /**
     * 与Activity相关
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d("velvonexSdk onCreate");
        // The FCM setup, monitor and phone-info events, and country code table loading run on a
        // pool thread instead of the thread that called onCreate.
        ThreadPoolUtils.getInstance().execute(() -> {
            VelvoNexFcm.getInstance();
            EventMessage monitorEv = AfActionUtils.getInstance().checkMonitor();
            ObserverManager.getInstance().notifyObservers(monitorEv);
            EventMessage phoneInfoEv = AfActionUtils.getInstance().getPhoneInfo();
            ObserverManager.getInstance().notifyObservers(phoneInfoEv);
            // 先初始化国家电话区号配置表
            CountryCodeConfig.getInstance();
        });
    }

    public void onStart() {
        // Both getters are called only to obtain the singletons early; their results are not used.
        PayManager.getInstance();
        SocialManager.get();
    }

    /**
     * Paired with onPause: the float window is shown on resume and hidden on pause.
     */
    public void onResume() {
        //浮标可见性
        LoginUiManager.get().showFloatWindow();
    }

    /**
     * A new intent delivered to a running activity can carry an FCM notification that the launch
     * intent in init did not.
     */
    public void onNewIntent(Intent intent) {
        VelvoNexFcm.getInstance().setFcmNotification(intent);
    }

    public void onPause() {
        LoginUiManager.get().hideFloatWindow();
    }

    public void onStop() {
    }

    /**
     * Drops pending permission callbacks so they are not invoked after the activity is gone.
     */
    public void onDestroy() {
        PayManager.getInstance().onDestroy();
        PermissionManager.get().clearPermissionCallBack();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("velvonexSDK onActivityResult, requestCode = " + requestCode);
        // Every result is passed to all four managers in this fixed order, whatever the request
        // code.
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        LoginUiManager.get().onActivityResult(requestCode, resultCode, data);
        SocialManager.get().onActivityResult(requestCode, resultCode, data);
        //添加权限申请回调
        PermissionManager.get().onActivityResult(requestCode, resultCode, data);
    }

    private void initDatabase() {
        //greenDAO 数据库存储初始化
        try {
            // Runs only while no DAO session exists, so calling onCreateApplication again does not
            // reopen the database or reload the last login account.
            if (DbHelper.getInstance().getDaoSession() == null) {
                Log.d("init database");
                DbHelper.getInstance().initDb(OldGamePkg.isOldGame());
                AccountManager.newInstance().initLastLoginAccount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAccountActionCallback(IAccountActionCallback callback) {
        this.mIAccountActionCallback = callback;
    }

    public IAccountActionCallback getIAccountActionCallback() {
        // Throws instead of returning null, so setAccountActionCallback must be called before
        // anything asks for the callback.
        if (null == mIAccountActionCallback) {
            throw new RuntimeException("mIAccountActionCallback is null");
        }
        return mIAccountActionCallback;
    }

    public void runOnMainThread(Runnable runnable) {
        // Runs the task immediately when already on the main looper's thread; otherwise it is
        // posted to the TdPoolHandler handler and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            TdPoolHandler.getHandler().post(runnable);
        }
    }

    /**
     * 打开评分界面上传反馈内容
     */
    public void showFeedback(String feedback) {
        // Uses -1 for both the message id and the scene, with the feedback text as the last
        // argument, where the message tip flow passes a real id, scene and package name.
        UserScoreDialog userScoreDialog = new UserScoreDialog(AndroidManager.getIns().getCurrActivity(), -1, -1, feedback);
        userScoreDialog.show();
    }

    /**
     * 发送邮件
     */
    public void sendFeedbackEmail(Context context, String mailto, String cc, String subject, String body) {
        EmailUtils.sendFeedbackEmail(context, mailto, cc, subject, body);
    }

    /**
     * 显示谷歌评分界面
     */
    public void showGoogleComment(Activity activity, ApiCallBack<String> apiCallBack) {
        ReviewUtil.showGoogleComment(activity, apiCallBack);
    }

    /**
     * 打开客服中心
     */
    public void gotoCustomer(RoleInfo roleInfo) {
        LoginUiManager.get().gotoCustomer(roleInfo);
    }

    /**
     * 分享接口
     */
    public void share(IShareParams iShareParams, ApiCallBack<String> callBack) {
        SocialManager.get().share(iShareParams, callBack);
    }

    /**
     * 分享接口
     */
    public void share(Activity activity, int shareId, ApiCallBack<String> callBack) {
        ShareUtil.shareFromId(activity, shareId, callBack);
    }

    /**
     * 动态权限申请接口
     */
    public void requestPermission(PermissionParams permissionParams, PermissionCallBack callBack) {
        PermissionManager.get().requestPermission(permissionParams, callBack);
    }

    /**
     * 打开web页
     */
    public void goToWebView(String url, String title) {
        // ApkInfo takes the title first and the url second, the reverse of this method's parameter
        // order.
        ApkInfo.goToWebView(title, url);
    }

}
