/*
 * Hosts a web payment page in a full-screen WebView and reports a cancelled payment back to the
 * game. onCreate reads the PayInfo and URL from the launching intent, registers a PayJsImpl as the
 * WebView's JavaScript interface, then loads the URL. WebView page callbacks either toggle a
 * progress dialog or swap in a tappable error layout that reloads the same URL. The close icon
 * opens a quit dialog, and so does the back key once the WebView history runs out. Activity
 * results are passed to PayManager, and the font scale is held at 1 through getResources.
 */
package com.velvonex.sdk.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.pay.PayManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.widget.webview.PayJsImpl;
import com.velvonex.sdk.widget.webview.WebViewBase;

import org.json.JSONObject;

public class PayActivity extends BaseActivity implements IPageLoader, View.OnClickListener {

    private WebViewBase mWebViewBase;
    private RelativeLayout mErrorLayout;
    private ImageView mClose;
    private Context mContext;
    private PayInfo mPayInfo;
    /**
     * Comes from the "web_pay_url" extra; it is loaded on create and loaded again each time the
     * error layout is tapped.
     */
    private String webUrl;
    private PayJsImpl payJs;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_close) {
            showPayQuitDialog();
        } else if (id == R.id.jh_error_layout) {
            mWebViewBase.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.INVISIBLE);
            mWebViewBase.loadUrl(webUrl);
        }
    }


    /**
     * 隐藏虚拟按键（navigtion bar）
     */
    @Override
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键（navigtion bar）
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // 半透明的状态栏和虚拟按键
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Runs from onCreate before setContentView, so the window starts with the bars hidden in
        // sticky immersive mode: a swipe shows them briefly and they hide again, while the layout
        // flags let content draw under the translucent bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System bars can come back while focus is on a dialog or another window, so the hide is
        // applied again each time focus returns, but only where navigationBarExists reports a bar.
        if (hasFocus && navigationBarExists()) {
            View decorView = getWindow().getDecorView();
            hideNavigationBar(decorView);
        }
    }

    public void hideNavigationBar(View decorView) {
        //获取窗口管理者
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        //通过屏幕参数来计算高度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // 隐藏虚拟按键，并且全屏
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Compares the full display size from getRealMetrics with the app-usable size from getMetrics;
     * any shortfall in width (a side bar in landscape) or in height means a navigation bar takes
     * space. Example: a real height of 2340 and a usable height of 2200 leave 140, so the result
     * is true; equal sizes on both axes give false.
     */
    public boolean navigationBarExists() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);//得到显示屏
        Display d = wm.getDefaultDisplay();
        //创建一个DisplayMetrics对象
        DisplayMetrics dm = new DisplayMetrics();
        d.getRealMetrics(dm);
        //屏幕的真实高度，含底部导航栏
        int real_height = dm.heightPixels;
        int real_width = dm.widthPixels;
        DisplayMetrics dm1 = new DisplayMetrics();
        d.getMetrics(dm1);
        //屏幕高度，不含底部导航栏
        int rom_height = dm1.heightPixels;
        int rom_width = dm1.widthPixels;
        int result = real_width - rom_width;
        if (result > 0) {
            return true;
        } else {
            result = real_height - rom_height;
            if (result > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before the content is inflated. initVariable must run before
        // initListener and initView, because both use the views and the URL it fills in.
        hideBottomUIMenu();
        setContentView(R.layout.jh_web_pay);
        initVariable();
        initListener();
        initView();
    }

    @Override
    public void initVariable() {
        mContext = this;
        mWebViewBase = (WebViewBase) findViewById(R.id.jh_web_view);
        mWebViewBase.setIPageLoader(this);
        mErrorLayout = (RelativeLayout) findViewById(R.id.jh_error_layout);
        mClose = (ImageView) findViewById(R.id.jh_close);
        mPayInfo = (PayInfo) getIntent().getSerializableExtra("action_params");
        webUrl = getIntent().getStringExtra("web_pay_url");
        // PayJsImpl receives the context, the WebView and the PayInfo taken from the
        // "action_params" extra, and is then registered as the WebView's JavaScript interface.
        payJs = new PayJsImpl(mContext, mWebViewBase, mPayInfo);
        mWebViewBase.addJavascriptInterface(payJs);
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mErrorLayout.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mWebViewBase.loadUrl(webUrl);
    }

    /**
     * 退出充值提示对话框
     */
    private void showPayQuitDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.jh_dialog_pay_quit_style);
        View view = LayoutInflater.from(mContext).inflate(R.layout.jh_dialog_pay_quit, null);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        Button confirm = view.findViewById(R.id.jh_confirm);
        Button cancel = view.findViewById(R.id.jh_cancel);
        // Confirm only closes the dialog and leaves the payment page open.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Cancel sends a PayResult with an empty JSON object and an empty message to the game's
        // pay callback, then dismisses the dialog and finishes the activity.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayResult payResult = new PayResult(new JSONObject(), "");
                // 201: payment cancelled by the user
                PayManager.getInstance().getGamePayCallback().onFinished(201,payResult);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        hideMyDialog();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each page start shows the loading dialog and onPageFinished hides it again.
        showMyDialog(R.string.jh_load_web_process);
    }

    @Override
    public void onPageError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Loading about:blank clears the failed page before the WebView is hidden behind the error
        // layout, so a retry tap in onClick starts from a blank view.
        mWebViewBase.loadUrl("about:blank");
        mErrorLayout.setVisibility(View.VISIBLE);
        mWebViewBase.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(getClass().getSimpleName() + " handle activity result, resultCode = " + resultCode);
        // Results from screens started during payment go to PayManager with their request code and
        // data.
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        showPayQuitDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, the back key steps back inside the page and is not passed
        // on. Otherwise the default handling reaches onBackPressed, which opens the quit dialog
        // instead of closing the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebViewBase.canGoBack()) {
            Log.d("mWebViewBase.goBack........");
            mWebViewBase.goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebViewBase != null) {
            // The WebView is torn down before the activity's own destroy handling runs.
            mWebViewBase.onDestroyWebview();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, the cancel path included, plays the bottom slide-out animation.
        overridePendingTransition(R.anim.jh_bottom_silent, R.anim.jh_bottom_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here applies its font-scale reset whenever the new configuration
        // carries a scale other than 1.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // When the font scale is not 1, the resources get a default Configuration, so text is
        // drawn at scale 1. For example, a system scale of 1.3 comes back as 1.0.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
