/*
 * Hosts a payment-record web page in a WebViewBase added to the layout at runtime, with
 * PaymentCenterJsImpl exposed to the page's JavaScript. As the page's IPageLoader, the activity
 * shows a loading dialog when a page starts and hides it when the page finishes. On an error it
 * blanks the view and shows an error layout, and tapping that layout swaps the views back and
 * reloads the fixed address. The back key steps back through web history while there is any;
 * otherwise the activity finishes, as it does for the close button.
 */
package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.widget.webview.PaymentCenterJsImpl;
import com.velvonex.sdk.widget.webview.WebViewBase;

public class PaymentCenterActivity extends BaseActivity implements IPageLoader, View.OnClickListener {
  private Context mContext;
  private RelativeLayout webLayout;
  private ImageView mClose;
  private WebViewBase mWebViewBase;
  private RelativeLayout mErrorLayout;
  private String webUrl;//域名

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.jh_web_payment);
    initVariable();
    initListener();
    initView();
  }

  @Override
  public void initVariable() {
    // The activity context is kept for the JavaScript bridge, while the web view itself is built
    // with the application context.
    mContext = this;
    webLayout = findViewById(R.id.jh_web_layout);
    mWebViewBase = new WebViewBase(getApplicationContext());
    webLayout.addView(mWebViewBase, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // Registered here, before initView loads the address, so the first page's start and finish
    // reach the dialog callbacks.
    mWebViewBase.setIPageLoader(this);
    mErrorLayout = findViewById(R.id.jh_error_layout);
    mClose = findViewById(R.id.jh_close);
    // Fixed payment-record page; initView and the error-retry tap both load this same address.
    webUrl = "https://payment.example/pay/module/paymentrecord.html#/";
    mWebViewBase.addJavascriptInterface(new PaymentCenterJsImpl(mContext,mWebViewBase));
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

  @Override
  public void onPageFinished(WebView view, String url) {
    hideMyDialog();
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    showMyDialog(R.string.jh_load_web_process);
  }

  @Override
  public void onPageError(WebView view, WebResourceRequest request, WebResourceError error) {
    // Loading about:blank clears the failed content before the view is hidden behind the error
    // layout.
    mWebViewBase.loadUrl("about:blank");
    mErrorLayout.setVisibility(View.VISIBLE);
    mWebViewBase.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onBackPressed() {
    this.finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // goBack runs only while history exists; on the first page the back key falls through to the
    // default handling, which ends in onBackPressed and finishes the activity.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebViewBase.canGoBack()) {
      Log.d("mWebViewBase.goBack........");
      mWebViewBase.goBack(); //goBack()表示返回mWebView的上一页面
      return false;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.jh_error_layout) {
      mWebViewBase.setVisibility(View.VISIBLE);
      mErrorLayout.setVisibility(View.INVISIBLE);
      // Visibility is restored before loading, so the reloaded page shows as it arrives.
      mWebViewBase.loadUrl(webUrl);
    } else if (v.getId() == R.id.jh_close) {
      this.finish();
    }
  }

  @Override
  protected void onDestroy() {
    // The web view is released before super.onDestroy, and the field is cleared so no later
    // callback uses it.
    if (mWebViewBase != null) {
      mWebViewBase.onDestroyWebview();
      mWebViewBase = null;
    }
    super.onDestroy();
  }
}
