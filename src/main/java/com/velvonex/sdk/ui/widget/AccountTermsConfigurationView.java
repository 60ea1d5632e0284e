/*
 * Shows the service terms page inside the WebView owned by the hosting UserCenterBaseActivity,
 * which the context must be. Each attach calls loadUrl, which clears and reconfigures that shared
 * WebView, places it in webLayout, attaches the TermsConfigJsImpl bridge and loads the terms link
 * from SdkInfo. The bridge's isOpenDetail flag decides navigation: back reloads the terms link
 * while a detail page is open and otherwise returns to the main view, and close finishes the
 * activity.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.widget.webview.TermsConfigJsImpl;
import com.velvonex.sdk.widget.webview.WebViewBase;

public class AccountTermsConfigurationView extends RelativeLayout implements View
        .OnClickListener {
    private ImageView mBack;
    private ImageView mClose;
    private TextView mTitle;
    protected Context mContext;
    private RelativeLayout webLayout;
    private ProgressBar progressBar;
    private TextView loadingTv;
    private TermsConfigJsImpl termsConfigJs;
    private boolean isFirstLoad;

    public AccountTermsConfigurationView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.jh_account_webview, this);
        initVariable();
        initView();
        initListener();
    }

    protected void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    protected void initView() {
        mTitle.setText(R.string.jh_terms_configuration);
        // termsConfigJs stays null when the activity has no WebView; back checks for null, and
        // loadUrl only reaches the bridge when a WebView exists.
        if(getWebView() != null) {
            termsConfigJs = new TermsConfigJsImpl(mContext, getWebView());
        }
    }

    protected void returnMainView () {
        ((UserCenterBaseActivity) mContext).getPersonalCenterManager().returnMainView(this);
    }


    protected void initVariable() {
        loadingTv = (TextView) findViewById(R.id.jh_loading_text);
        progressBar = (ProgressBar) findViewById(R.id.jh_progressBar);
        mTitle = (TextView) findViewById(R.id.jh_head_title);
        mBack = (ImageView) findViewById(R.id.jh_back);
        mClose = (ImageView) findViewById(R.id.jh_close);
        webLayout = (RelativeLayout) findViewById(R.id.jh_webview_layout);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_close) {
            ((UserCenterBaseActivity) mContext).finish();
        } else if (id == R.id.jh_back) {
            back();
        }
    }

    public void back() {
        // While a detail page is open, back reloads the terms link instead of leaving; clearing
        // the flag makes the next back leave.
        if(termsConfigJs != null && termsConfigJs.isOpenDetail) {
            if(getWebView() != null) {
                getWebView().loadUrl(SdkInfo.get().getTermsConfiguration()
                        .getServiceTermsLink());
            }
            termsConfigJs.isOpenDetail = false;
        } else {
            returnMainView();
        }
    }

    private WebViewBase getWebView() {
        return ((UserCenterBaseActivity)mContext).getWebView();
    }

    private void clearWebView() {
        ((UserCenterBaseActivity)mContext).clearWebView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadUrl();
    }

    public void loadUrl() {
        // Marks the next completed load so its history is cleared, keeping earlier pages out of
        // the web view's back stack.
        isFirstLoad = true;
        if(getWebView() != null) {
            clearWebView();
            initWebView();
            webLayout.addView(getWebView(), LayoutParams.MATCH_PARENT, LayoutParams
                    .MATCH_PARENT);
            //添加js方法到h5中
            getWebView().addJavascriptInterface(termsConfigJs);
            // With an empty link no page is loaded.
            if (!TextUtils.isEmpty(SdkInfo.get().getTermsConfiguration()
                    .getServiceTermsLink())) {
                getWebView().loadUrl(SdkInfo.get().getTermsConfiguration()
                        .getServiceTermsLink());
            }
        }
    }

    private void initWebView() {
        //重置详情页状态
        termsConfigJs.isOpenDetail = false;
        // Text is shown at 140 percent of normal size.
        getWebView().setTextZoom(140);
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Until progress reaches 100, the page stays hidden behind the progress bar and
                // loading text.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                    getWebView().setVisibility(VISIBLE);
                    loadingTv.setVisibility(GONE);
                    // Only the first completed load after loadUrl clears history, so pages opened
                    // later stay in history.
                    if(isFirstLoad) {
                        view.clearHistory();
                        isFirstLoad = false;
                    }
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                    getWebView().setVisibility(INVISIBLE);
                    loadingTv.setVisibility(VISIBLE);
                }
            }
        });
        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView rather than passing it to
                // another app.
                return false;
            }
        });
    }
}
