/*
 * Shows a web page in a full-size WebViewBase that is added to the layout at runtime. The title
 * and address come from the launching intent's "title" and "jump_link" extras. onCreate reads the
 * extras first, then inflates the layout, binds the views, wires the two buttons and loads the
 * page, and each step uses state the step before it set. A progress callback shows the spinner
 * until loading reaches 100, then shows the page, and shows the back arrow only while the page has
 * history.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.widget.webview.WebViewBase;

/**
 * @Description: 打开h5页面
 */
public class H5Activity extends BaseActivity implements View.OnClickListener {
  private ImageView mClose,mBack;
  private WebViewBase mWebView;
  private String titleStr, jumpLink;
  private TextView titleTv,loadingTv;
  private ProgressBar progressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before initView, which sets the title and loads the address read here; with no
    // intent, both stay null.
    setIntent();
    setContentView(R.layout.jh_h5_webview);
    initVariable();
    initListener();
    initView();
  }

  private void setIntent() {
    Intent intent = getIntent();
    if (null != intent) {
      titleStr = intent.getStringExtra("title");
      jumpLink = intent.getStringExtra("jump_link");
    }
  }

  @Override public void initVariable() {
    mBack = findViewById(R.id.jh_back);
    titleTv = findViewById(R.id.jh_h5_title);
    loadingTv = findViewById(R.id.jh_loading_text);
    progressBar = findViewById(R.id.jh_progressBar);
    RelativeLayout layout = findViewById(R.id.jh_web_layout);
    mClose = findViewById(R.id.jh_close);

    try {
      // Built with the application context; if building or setup throws, mWebView stays null and
      // initView skips loading, leaving only the title.
      mWebView = new WebViewBase(getApplicationContext());
      layout.addView(mWebView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      mWebView.setWebChromeClient(new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          // The page stays INVISIBLE until progress reaches 100, so a page that is still loading
          // is never shown.
          if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
            loadingTv.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
          } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            loadingTv.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
          }

          // Checked again on each progress step, so the arrow appears as soon as navigation
          // creates history.
          setBackShow(view.canGoBack());
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void initListener() {
    mBack.setOnClickListener(this);
    mClose.setOnClickListener(this);
  }

  @Override public void initView() {
    titleTv.setText(titleStr);
    if (null != mWebView) {
      mWebView.loadUrl(jumpLink);
    }
  }

  private void setBackShow(boolean canGoBack) {
    // INVISIBLE rather than GONE keeps the arrow's space in the header.
    mBack.setVisibility(canGoBack?View.VISIBLE:View.INVISIBLE);
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.jh_close) {
      this.finish();
    } else if (v.getId() == R.id.jh_back){
      // With no history the arrow does nothing; it only steps back within the web page.
      if(null != mWebView && mWebView.canGoBack()) {
        mWebView.goBack();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mWebView != null) {
      mWebView.onDestroyWebview();
      mWebView = null;
    }
  }

  @Override public void onBackPressed() {
    // Closes the screen directly instead of stepping back through web history.
    finish();
  }
}
