/*
 * Hosts a page in a web view owned by the enclosing UserCenterBaseActivity, under a title taken
 * from the given UserCenterItem. A progress bar and loading text show until the page finishes.
 * loadUrl asks the activity to clear its web view, reconfigures it through initWebView, attaches a
 * VipJsImpl under the name "android", adds it to webLayout and then loads the URL. The back arrow
 * only appears once the web view has history beyond the first page.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.widget.webview.VipJsImpl;
import com.velvonex.sdk.widget.webview.WebViewBase;

public class AccountWebView extends RelativeLayout implements View.OnClickListener{
	
	private ImageView mClose;
	private ImageView mBack;
	private TextView mTitle;
	private ProgressBar progressBar;
	private TextView loadingTv;
	private RelativeLayout webLayout;
	/**
	 * Stays true until the first page reaches 100% progress. That completion clears history, so
	 * the back arrow stays hidden on the starting page.
	 */
	private boolean isFirstLoad;
	private Context mContext;
	private UserCenterItem userCenterItem;
	
	public AccountWebView(Context context,UserCenterItem userCenterItem) {
		super(context);
		mContext = context;
		this.userCenterItem = userCenterItem;
		LayoutInflater.from(getContext()).inflate(R.layout.jh_account_webview, this);
		initVariable();
		initListener();
		initLayout();
		// Runs before any loadUrl. It configures whatever web view the activity returns now; if
		// that is null, it only resets the loading UI.
		initWebView();
	}
	
	private void initListener() {
		mBack.setOnClickListener(this);
		mClose.setOnClickListener(this);
	}
	
	private void initLayout() {
		setBackShow(false);
	}
	
	private void setBackShow(boolean show) {
		mBack.setVisibility(show ? VISIBLE : INVISIBLE);
	}
	
	private void initVariable() {
		loadingTv = (TextView) findViewById(R.id.jh_loading_text);
		progressBar = (ProgressBar) findViewById(R.id.jh_progressBar);
		mTitle = (TextView) findViewById(R.id.jh_head_title);
        mBack = (ImageView) findViewById(R.id.jh_back);
        mClose = (ImageView) findViewById(R.id.jh_close);
        webLayout = (RelativeLayout) findViewById(R.id.jh_webview_layout);
        // Depends on userCenterItem being assigned in the constructor before initVariable is
        // called.
        mTitle.setText(userCenterItem.getTitle());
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
	
	public void back(){
		// Only steps back inside the web history. With no history, the tap does nothing and the
		// panel stays open.
		if(getWebView() != null && getWebView().canGoBack()){
			getWebView().goBack();
		}
	}
	
	public void loadUrl(String url){
		if(getWebView() != null){
			Log.d("loadUrl:"+url);
			// The activity's view is cleared, reconfigured, given the JS bridge and attached, all
			// before loading. This puts the clients and the "android" interface in place for the
			// first page.
			clearWebView();
			initWebView();
			getWebView().addJavascriptInterface(new VipJsImpl(mContext, getWebView()), "android");
			webLayout.addView(getWebView(), RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			getWebView().loadUrl(url);
		}
	}
	
	private void initWebView(){
		setBackShow(false);
		loadingTv.setVisibility(VISIBLE);
		
		isFirstLoad = true;
		
		if(getWebView() != null){
			getWebView().setVisibility(INVISIBLE);
			getWebView().setTextZoom(100);
			getWebView().setWebChromeClient(new WebChromeClient() {
	            @Override
	            public void onProgressChanged(WebView view, int newProgress) {
	                // At 100 on the first load, history is cleared and back stays hidden. On a
	                // later page, such as after following a link, canGoBack is true and back
	                // shows. Below 100, the bar shows the percentage.
	                if (newProgress == 100) {
	                	if(isFirstLoad){
	                		view.clearHistory();
	                		setBackShow(false);
	                		isFirstLoad = false;
	                	}else{
	                		setBackShow(view.canGoBack());
	                	}
						// initWebView hid the view until loading finished, so it is shown again
						// here.
						getWebView().setVisibility(VISIBLE);
						progressBar.setVisibility(GONE);
						loadingTv.setVisibility(GONE);
	                } else {
	                	progressBar.setVisibility(VISIBLE);
	                	progressBar.setProgress(newProgress);
	                }
	            }
	        });
	        getWebView().setWebViewClient(new WebViewClient() {
	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                super.onPageStarted(view, url, favicon);
	            }

	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                try {
	            		// After each page finishes, scales the page body to 83% by script.
	            		// Exceptions are only printed.
	            		view.loadUrl("javascript:(function(){  document.body.style.zoom='83%'; })()");
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	            }

	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	// Returning false makes the web view load every link itself rather than
	            	// handing it elsewhere.
	            	return false;
	            }
	            
	        });
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
	
	/**
	 * Looked up on each call instead of cached, so after clearWebView it reflects whatever the
	 * activity now returns.
	 */
	private WebViewBase getWebView(){
		return ((UserCenterBaseActivity) mContext).getWebView();
	}
	
	private void clearWebView(){
		((UserCenterBaseActivity) mContext).clearWebView();
	}
}
