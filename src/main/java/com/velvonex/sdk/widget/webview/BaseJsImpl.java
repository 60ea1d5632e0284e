/*
 * Implements the common JavaScript bridge methods that the page-specific bridges extend. Most
 * getters build a fresh Model, fill part of it from AccountManager when data is available, and
 * return that part's toString, so each call reflects current state. callExit and onEvent only log
 * here; subclasses override callExit to close the page or ask first.
 */
package com.velvonex.sdk.widget.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.TdPoolHandler;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.UrlParamsUtil;

public class BaseJsImpl implements BaseJsInterface {
    public static final String BASE_INTERFACE = "android";
    /**
     * Used by subclasses for resources, dialogs and the Activity cast.
     */
    protected final Context mContext;
    protected final WebViewBase mWebView;

    public BaseJsImpl(Context context, WebViewBase webView) {
        mContext = context;
        mWebView = webView;
    }

    /**
     * With no role info, this returns the Model's default role values rather than null.
     */
    @JavascriptInterface
    @Override
    public String getRole() {
        Log.d("getRole");
        Model model = new Model();
        if (AccountManager.newInstance().getRoleInfo() != null) {
            model.getRole().setRole_name(AccountManager.newInstance().getRoleInfo().getRoleName());
            model.getRole().setRole_level(AccountManager.newInstance().getRoleInfo().getRoleLevel());
            model.getRole().setRole_server_id(AccountManager.newInstance().getRoleInfo().getServerId());
            model.getRole().setRole_server_name(AccountManager.newInstance().getRoleInfo().getServerName());
            model.getRole().setRole_id(AccountManager.newInstance().getRoleInfo().getRoleId());
        }

        return model.getRole().toString();
    }

    @JavascriptInterface
    @Override
    public String getTime() {
        Log.d("getTime");
        return new Model().getTime().toString();
    }

    @JavascriptInterface
    @Override
    public String getGame() {
        Log.d("getGame");
        return new Model().getGame().toString();
    }

    @JavascriptInterface
    @Override
    public void callExit() {
        Log.d("callExit was called");
    }

    /**
     * Posts the toast through TdPoolHandler's handler instead of showing it directly, because
     * JavaScript bridge methods are called off the main thread.
     */
    @JavascriptInterface
    @Override
    public void showToast(final String msg) {
        TdPoolHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongToast(msg);
            }
        });
    }

    @JavascriptInterface
    @Override
    public String getDevice() {
        Log.d("getDevice");
        return new Model().getDevice().toString();
    }

    /**
     * Fills only the user id and access token; without a logged-in user the default user section
     * is returned.
     */
    @JavascriptInterface
    @Override
    public String getUser() {
        Log.d("getUser");
        Model model = new Model();
        Model.User user = model.getUser();
        if (AccountManager.newInstance().getUser() != null) {
            user.setUser_id(AccountManager.newInstance().getUser().getUid());
            user.setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        }
        return model.getUser().toString();
    }

    @JavascriptInterface
    @Override
    public String getChannelPlatform() {
        Log.d("getChannelPlatform");
        return new Model().getChannel_platform().toString();
    }

    /**
     * Parses the page's JSON into a Model with Gson and signs it through UrlParamsUtil; malformed
     * JSON is not caught here.
     */
    @JavascriptInterface
    @Override
    public String getSign(String data) {
        String sign = UrlParamsUtil.getSign(new Gson().fromJson(data, Model.class));
        Log.d("getSign = " + sign);
        return sign;
    }

    @JavascriptInterface
    @Override
    public void onEvent(String type, String data) {
        Log.d("onEvent");
    }
}
