/*
 * Shows either the user agreement or the privacy policy in a web view, choosing by a flag read
 * from the launching intent. onCreate reads the intent first, then finds the views and builds the
 * web view, wires the back button, and finally picks the title and link from SdkInfo's terms
 * configuration. isUserProtocol must therefore be set before initView runs. Loading progress
 * drives a progress bar and label, and leaving by either back path opens IndexProtocolActivity.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.widget.webview.WebViewBase;

public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private ProgressBar progressBar;
    private TextView loadingTv;
    private TextView titleTv;
    private WebViewBase mWebView;
    /**
     * True only when the launching bundle carried from_index_protocol set to true; otherwise the
     * privacy policy is shown.
     */
    private boolean isUserProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_user_protocol_activity);
        initIntent();

        initVariable();

        initListener();

        initView();

    }


    private void initIntent() {
        // If the action_params bundle is absent, reading from it throws, the exception is caught,
        // and isUserProtocol keeps its default false.
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("action_params");
            boolean fromIndexProtocol = bundle.getBoolean("from_index_protocol", false);
            if (fromIndexProtocol) {
                isUserProtocol = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initVariable() {
        loadingTv = findViewById(R.id.jh_loading_text);
        progressBar = findViewById(R.id.jh_progressBar);
        titleTv = findViewById(R.id.jh_title_tv);
        RelativeLayout webLayout = findViewById(R.id.jh_web_layout);
        back = findViewById(R.id.jh_back);


        try{
            // Built with the application context and added in code rather than inflated; if
            // construction throws, mWebView stays null and initView skips loading.
            mWebView= new WebViewBase(getApplicationContext());
            // Text is scaled to 140 percent of normal size.
            mWebView.setTextZoom(140);
            webLayout.addView(mWebView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The page stays INVISIBLE while loading, with the bar showing newProgress;
                    // only at 100 are the bar and label hidden and the page revealed. Example: 40
                    // sets the bar to 40 and keeps the page hidden.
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
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void initView() {
        if (isUserProtocol) {
            titleTv.setText(R.string.jh_user_agreement_title);
            String userAgreementUrl = SdkInfo.get().getTermsConfiguration().getUserAgreementLink();
            // An empty link or a null web view leaves the page blank with only the title set.
            if (!TextUtils.isEmpty(userAgreementUrl) && null != mWebView) {
                mWebView.loadUrl(SdkInfo.get().getTermsConfiguration().getUserAgreementLink());
            }
        } else {
            titleTv.setText(R.string.jh_privacy_policy_title);
            String policyUrl = SdkInfo.get().getTermsConfiguration().getPrivacyPolicyLink();
            if (!TextUtils.isEmpty(policyUrl) && null != mWebView) {
                mWebView.loadUrl(SdkInfo.get().getTermsConfiguration().getPrivacyPolicyLink());
            }
        }

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.jh_back) {
            // The back button opens IndexProtocolActivity through BaseActivity's
            // startActivityForResult helper with an empty bundle; this method does not finish the
            // current activity.
            startActivityForResult(IndexProtocolActivity.class,new Bundle());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // System back runs the default handling first, then opens IndexProtocolActivity the same
        // way as the back button.
        startActivityForResult(IndexProtocolActivity.class, new Bundle());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a web view that failed to build; clearing the field drops the
        // reference once it is destroyed.
        if (null != mWebView) {
            mWebView.onDestroyWebview();
            mWebView = null;
        }
    }

    @Override
    public <T> void handlerResult(int resultCode, T data) {
        super.handlerResult(resultCode, data);
    }
}
