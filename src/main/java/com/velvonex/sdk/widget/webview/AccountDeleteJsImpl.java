/*
 * Gives the account-deletion web page a JavaScript bridge that adds deletion details to the VIP
 * bridge. It also closes the hosting activity when the page exits. getDelInfo gathers the app id,
 * the stored account email, the current user's credentials and the deletion agreement URL into one
 * JSON string for the page.
 */
package com.velvonex.sdk.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.AccountDeleteInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.utils.Log;

import org.json.JSONObject;

public class AccountDeleteJsImpl extends VipJsImpl {
    private Activity activity;

    public AccountDeleteJsImpl(Context context, WebViewBase webView) {
        super(context, webView);
        // Requires an Activity; any other context fails this cast at construction.
        this.activity = (Activity) context;
    }

    @JavascriptInterface
    @Override
    public void callExit() {
        super.callExit();
        // Runs after the parent's exit handling.
        this.activity.finish();
    }

    @JavascriptInterface
    public String getDelInfo() {
        // Each field is added only when its source is present. An exception partway keeps the
        // fields already put and still returns them; for example, only appId comes back if the
        // account lookup throws.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", CoreConfig.getInstance().getAppId());
            Account account = AccountManager.newInstance().getAccount();
            if (account != null && !TextUtils.isEmpty(account.getExtra())) {
                jsonObject.put("email", account.getExtra());
            }

            User user = AccountManager.newInstance().getUser();
            if (user != null) {
                jsonObject.put("userId", user.getUid());
                jsonObject.put("username", user.getName());
                jsonObject.put("token", user.getSessionId());
            }
            AccountDeleteInfo deleteInfo = SdkInfo.get().getAccountDeleteInfo();
            if (deleteInfo != null) {
                jsonObject.put("delUrl", deleteInfo.getDeleteAgreementUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getDelInfo:" + jsonObject.toString());
        return jsonObject.toString();
    }
}
