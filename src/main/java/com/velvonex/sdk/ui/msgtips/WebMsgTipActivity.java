/*
 * Opens the jump_link address from the intent in a web view under a title bar taken from the title
 * extra. The web view is created in code with the application context and appended to the root
 * layout. The left button steps back through the page history before leaving, and the right one
 * leaves at once. The web view is destroyed before the activity's own teardown.
 */
package com.velvonex.sdk.ui.msgtips;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.widget.webview.WebViewBase;

public class WebMsgTipActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout root;
    private ImageView backImg;
    private ImageView closeImg;
    private TextView titleTv;
    private WebViewBase mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_common_web);
        initVariable();
        initListener();
        initView();
    }

    @Override
    public void initVariable() {
        titleTv = findViewById(R.id.jh_base_web_title_tv);
        root = findViewById(R.id.jh_root);
        backImg = findViewById(R.id.jh_base_web_left_back_img);
        closeImg = findViewById(R.id.jh_base_web_right_back_img);
        try {
            mWebView = new WebViewBase(getApplicationContext());
            // Added with the root's default layout parameters, after the title bar views already
            // in the layout.
            root.addView(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        backImg.setOnClickListener(this);
        closeImg.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // If building the web view failed, mWebView is null and the loadUrl call throws; the
        // exception is caught, so the title is set and the page stays blank.
        try {
            String url = getIntent().getStringExtra("jump_link");
            String title = getIntent().getStringExtra("title");
            titleTv.setText(title);
            mWebView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy, and the field is cleared so that the
        // null check in onClick sees it gone.
        if (mWebView != null) {
            mWebView.onDestroyWebview();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
       int id = v.getId();
       if(id == R.id.jh_base_web_left_back_img){
           // Example: after following two links, two taps go back to the first page and a third
           // closes the activity.
           if(null!=mWebView&&mWebView.canGoBack()){
               mWebView.goBack();
           }else{
               finish();
           }
       }else if(id ==R.id.jh_base_web_right_back_img){
           finish();
       }
    }
}
