/*
 * Bridges a VIP web page to the SDK. The page reads account, user and role data as JSON through
 * getUser, and sends requests, score, share, link and bind results through the other
 * JavaScript-callable methods. Server replies and task outcomes go back to the page through
 * onCallback, which runs a named JavaScript function with the result as its argument. Several
 * methods finish the hosting activity, which ends the page's own flow. The context passed in must
 * be an Activity, and putResult further needs it to be a UserCenterBaseActivity.
 */
package com.velvonex.sdk.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ShareUtil;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.TdPoolHandler;

import java.util.Date;

import org.json.JSONObject;

public class VipJsImpl extends BaseJsImpl {

    /**
     * Host screen, taken from the constructor's context; goToScore and jumpToLink finish it, and
     * sendRequest finishes it when asked to close.
     */
    private Activity activity;

    public VipJsImpl(Context context, WebViewBase webViewBase) {
        super(context, webViewBase);
        // The cast throws ClassCastException for any non-Activity context, so this class can only
        // be built inside an activity.
        activity = (Activity) context;
    }

    /**
     * VIP界面获取参数
     *
     * @return String json
     */
    @JavascriptInterface
    @Override
    public String getUser() {
        Log.d("VIPJavaScriptInterface getUser invoke");
        // Each group of keys is added only when its source object is present, so the page must
        // tolerate missing sdkEmail, sdkUid or roleId keys.
        JSONObject params = new JSONObject();
        Account account = AccountManager.newInstance().getAccount();
        User user = AccountManager.newInstance().getUser();
        RoleInfo roleInfo = AccountManager.newInstance().getRoleInfo();
        try {
            Log.d("language:" + StringUtil.getLocalLanguage());
            params.put("language", StringUtil.getCompatLanguage());
            params.put("sdkAppId", CoreConfig.getInstance().getAppId());
            if (account != null) {
                params.put("sdkEmail", AccountManager.newInstance().getAccount().getEmail());
                params.put("sdkTel", AccountManager.newInstance().getAccount().getTel());
            }
            if (user != null) {
                params.put("sdkUid", AccountManager.newInstance().getUser().getUid());
                params.put("sdkUserName", AccountManager.newInstance().getUser().getName());
                params.put("sdkToken", AccountManager.newInstance().getUser().getSessionId());
            }
            if (roleInfo != null) {
                params.put("roleId", AccountManager.newInstance().getRoleInfo().getRoleId());
                params.put("roleName", AccountManager.newInstance().getRoleInfo().getRoleName());
                params.put("serverId", AccountManager.newInstance().getRoleInfo().getServerId());
                params.put("serverName", AccountManager.newInstance().getRoleInfo().getServerName());
            }
        } catch (Exception e) {
            // Any failure while filling the object is swallowed, and whatever keys were already
            // added are still returned.
            e.printStackTrace();
        }
        return params.toString();
    }

    @JavascriptInterface
    public void postMessage(String msg) {
        try {
            // Expected shape is
            // {"action":3,"data":{"uri":...,"body":{...},"callback":"fnName","close":1}}; any
            // other action is ignored, and malformed JSON or a missing data object ends in the
            // catch below without notifying the page.
            JSONObject msgParam = new JSONObject(msg);
            JSONObject jsonData = msgParam.optJSONObject("data");
            int action = msgParam.optInt("action");
            if (action == 3) {
                String uri = jsonData.optString("uri");
                JSONObject body = jsonData.optJSONObject("body");
                String callback = jsonData.optString("callback");
                // optInt yields 0 when close is absent, so the activity stays open unless the page
                // sends 1.
                int close = jsonData.optInt("close");
                sendRequest(uri, body, callback, close);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequest(String uri, JSONObject body, final String callback, final int close) {
        String url = CoreConfig.getInstance().getBaseUrl();
        // Drops a leading version segment before appending to the base URL, for example
        // "/v1/user/info" becomes "user/info"; any other uri is appended unchanged.
        if (uri.startsWith("/v1/")) {
            uri = uri.substring(4);
        }
        url += uri;

        // onFinished receives both success and failure and errorCode is not examined, so the page
        // always gets message and must decide for itself whether the call worked.
        VelvonexHttpHelper.getInstance().postRequest(url, new Model(), body, new ApiCallBack<String>() {
            @Override
            public void onFinished(int errorCode, String message) {
                VipJsImpl.this.onCallback(callback, message);
                // The callback is posted before finish is called, so the page is notified even
                // when the activity closes.
                if (close == 1) {
                    VipJsImpl.this.activity.finish();
                }
            }
        });
    }

    private void onCallback(final String method, final String params) {
        // JavascriptInterface methods run on a WebView background thread, so the script call is
        // posted to the TdPoolHandler handler instead of touching mWebView from the calling
        // thread.
        TdPoolHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d("PayJsImpl callback method = " + method + ", params = " + params);
                // Produces text such as javascript:cb({"code":0}); params is inserted as script
                // source, so it must already be a valid JavaScript expression, which is why share
                // and jumpToLink pass "1" or "0".
                mWebView.loadUrl("javascript:" + method + "(" + params + ")");
            }
        });
    }


    @JavascriptInterface
    public void goToScore() {
        Log.d("goToScore");
        // The activity is finished first and feedback is shown 300 ms later, so the feedback
        // screen opens after this one has begun closing.
        activity.finish();
        TdPoolHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VelvonexSDK.newInstance().showFeedback(ApkInfo.getApkPackageName());
            }
        }, 300);
    }

    @JavascriptInterface
    public void putResult(String params) {
        // Expects {"type":"email" or "phone","content":...}; empty input, an empty field or any
        // other type leaves the stored account untouched.
        if (!TextUtils.isEmpty(params)) {
            try {
                Log.d("putResult:" + params);
                JSONObject paramsObj = new JSONObject(params);
                final String type = paramsObj.optString("type");
                final String content = paramsObj.optString("content");
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(content)) {
                    // Account changes and the activity notification run on the main thread through
                    // the SDK, not on the JavaScript bridge thread.
                    VelvonexSDK.newInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without a stored account there is nothing to update.
                            if (AccountManager.newInstance().getAccount() == null) {
                                return;
                            }
                            if ("email".equals(type)) {
                                Account account = AccountManager.newInstance().getAccount();
                                // For type email the content is stored with setExtra, not
                                // setEmail, and the create time is reset to now before the account
                                // is saved.
                                account.setExtra(content);
                                account.setCreateTime(new Date());
                                AccountManager.newInstance().saveAccount(account);
                                ((UserCenterBaseActivity) activity).getPersonalCenterManager().notifyPersonBindEmail();
                            } else if ("phone".equals(type)) {
                                Account account = AccountManager.newInstance().getAccount();
                                // Phone results replace the stored tel and refresh the create time
                                // the same way; both branches then call the same
                                // notifyPersonBindEmail on the activity, which must be a
                                // UserCenterBaseActivity.
                                account.setTel(content);
                                account.setCreateTime(new Date());
                                AccountManager.newInstance().saveAccount(account);
                                ((UserCenterBaseActivity) activity).getPersonalCenterManager().notifyPersonBindEmail();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @JavascriptInterface
    public void share(String params) {
        try {
            Log.d("share:" + params);
            JSONObject paramsObj = new JSONObject(params);
            // The key is read as "shard_id"; when it is absent optInt gives 0, which is passed to
            // ShareUtil.shareFromId as is.
            final int shareId = paramsObj.optInt("shard_id");
            final String taskId = paramsObj.optString("task_id");
            final String activityId = paramsObj.optString("activity_id");
            // Both task_id and activity_id are required; without them nothing is shared and the
            // page gets no updateInfo call.
            if (!TextUtils.isEmpty(activityId) && !TextUtils.isEmpty(taskId)) {
                VelvonexSDK.newInstance().runOnMainThread(() ->
                        ShareUtil.shareFromId(activity, shareId, (code, msg) -> {
                            // The page receives updateInfo(1) only when the share returns code 0
                            // and the server then also accepts the task completion; every other
                            // outcome sends updateInfo(0).
                            if (code == 0) {
                                VelvonexHttpHelper.getInstance().taskComplete(taskId, activityId, (code1, msg1) -> {
                                    if (code1 == 0) {
                                        VipJsImpl.this.onCallback("updateInfo", "1");
                                    } else {
                                        VipJsImpl.this.onCallback("updateInfo", "0");
                                    }
                                });
                            } else {
                                VipJsImpl.this.onCallback("updateInfo", "0");
                            }
                        }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void jumpToLink(String params) {
        try {
            Log.d("jumpToLink:" + params);
            JSONObject paramsObj = new JSONObject(params);
            final int jumpType = paramsObj.optInt("jump_type");
            final String jumpLink = paramsObj.optString("jump_link");
            final String taskId = paramsObj.optString("task_id");
            final String activityId = paramsObj.optString("activity_id");
            if (!TextUtils.isEmpty(activityId) && !TextUtils.isEmpty(taskId)) {
                VelvonexSDK.newInstance().runOnMainThread(() -> {
                    String title = "";
                    // jump_title is read only for jump type 1; other types pass an empty title to
                    // ApkInfo.jumpToLink.
                    if (jumpType == 1) {
                        title = paramsObj.optString("jump_title");
                    }
                    ApkInfo.jumpToLink(title, jumpLink, jumpType);

                    // Task completion is reported as soon as the link is opened, without waiting
                    // for any result from the link itself.
                    VelvonexHttpHelper.getInstance().taskComplete(taskId, activityId, (code, msg) -> {
                        if (code == 0) {
                            onCallback("updateInfo", "1");
                        } else {
                            onCallback("updateInfo", "0");
                        }
                    });
                    // finish runs right after the completion request is sent, so the updateInfo
                    // callback may arrive after the activity has started closing.
                    activity.finish();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
