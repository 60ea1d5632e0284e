/*
 * Shows the account deletion web page in an embedded WebView and logs the user out whenever the
 * screen closes. initVariable builds a WebViewBase inside the web layout and attaches an
 * AccountDeleteJsImpl bridge, initListener wires the progress bar and keeps navigation inside the
 * view, and initView loads the URL from SdkInfo's AccountDeleteInfo. onDestroy calls logout
 * whether or not the page completed a deletion.
 */
package com.velvonex.sdk.ui.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.AccountDeleteInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.login.LoginUiManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.widget.webview.AccountDeleteJsImpl;
import com.velvonex.sdk.widget.webview.WebViewBase;

public class AccountDeleteActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private WebViewBase mWebViewBase;
    private ProgressBar progressBar;
    private RelativeLayout webLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_account_delete_web);

        initVariable();
        // Listeners are attached before initView loads the URL, so progress from the first page
        // already reaches the progress bar.
        initListener();
        initView();

    }

    @Override
    public void initVariable() {
        back = findViewById(R.id.jh_back);
        progressBar = findViewById(R.id.jh_progressBar);
        webLayout = findViewById(R.id.jh_web_layout);

        try {
            // Built with the application context rather than this activity; if construction
            // throws, mWebViewBase stays null and the later null checks skip loading and back
            // navigation.
            mWebViewBase = new WebViewBase(getApplicationContext());
            webLayout.addView(mWebViewBase, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mWebViewBase.addJavascriptInterface(new AccountDeleteJsImpl(this, mWebViewBase));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        try {
            mWebViewBase.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden; any lower value shows it with that percentage, so
                    // a new page load makes it reappear.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            });
            mWebViewBase.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load each link itself instead of handing it
                    // to another app.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.jh_back) {
            finish();
        }
    }

    @Override
    public void initView() {
        AccountDeleteInfo accountDeleteInfo = SdkInfo.get().getAccountDeleteInfo();
        if (accountDeleteInfo != null && mWebViewBase != null) {
            mWebViewBase.loadUrl(accountDeleteInfo.getAccountDeleteUrl());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // With page history, back steps the WebView back and skips super; without history the
            // key is left to super.
            if (mWebViewBase != null && mWebViewBase.canGoBack()) {
                mWebViewBase.goBack();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Logout runs before the WebView is torn down, on every close including a plain back
        // press.
        logout();
        if (mWebViewBase != null) {
            mWebViewBase.onDestroyWebview();
            mWebViewBase = null;
        }
        super.onDestroy();
    }

    private void logout() {
        // The LoginUiManager result is ignored, and onAccountLogout is called right after logout
        // is started, without waiting for that callback.
        LoginUiManager.get().logout((statusCode, result) -> {
        });
        VelvonexSDK.newInstance().getIAccountActionCallback().onAccountLogout();
    }
}
