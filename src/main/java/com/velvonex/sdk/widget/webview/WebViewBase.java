/*
 * Configures a WebView for SDK pages. Both constructors create the page and chrome clients and
 * apply one fixed set of settings, with JavaScript, DOM storage and cookies on and caching off.
 * JavaScript bridge objects registered without a name fall under BaseJsImpl.BASE_INTERFACE, the
 * only name that onDestroyWebview removes. Page load events reach an IPageLoader through the
 * WebViewBaseClient created here, so setIPageLoader must be called on this view rather than on a
 * separate client.
 */
package com.velvonex.sdk.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.utils.Log;

public class WebViewBase extends WebView {

    private Context mContext;
    private WebViewBaseClient mWebViewBaseClient;
    private WebViewBaseChromeClient mWebViewBaseChromeClient;
    private WebSettings mSettings;

    public WebViewBase(Context context) {
        super(context);
        mContext = context;
        // The clients are created before initSetting because initSetting installs them.
        mWebViewBaseClient = new WebViewBaseClient();
        mWebViewBaseChromeClient = new WebViewBaseChromeClient();
        initSetting();
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mWebViewBaseClient = new WebViewBaseClient();
        mWebViewBaseChromeClient = new WebViewBaseChromeClient();
        initSetting();
    }

    private void initSetting() {
        mSettings = this.getSettings();
        mSettings.setJavaScriptEnabled(true);
        //开启DOM storage API 功能
        mSettings.setDomStorageEnabled(true);
        //设置可以访问文件
        mSettings.setAllowFileAccess(true);
        //设置缓存
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持通过js打开新窗口
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setAppCacheEnabled(true);
        // 解决页面的viewport属性
        mSettings.setUseWideViewPort(true);
        // Text zoom is pinned to 100 percent so the system font size does not rescale pages;
        // setTextZoom below can change it later.
        mSettings.setTextZoom(100);
        // 解决页面宽度超出屏幕问题
        mSettings.setLoadWithOverviewMode(true);
        CookieManager.getInstance().setAcceptCookie(true);
        this.setWebViewClient(mWebViewBaseClient);
        this.setWebChromeClient(mWebViewBaseChromeClient);
        // This is a static setting, so remote debugging is switched off for every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    /*
     * 设置文本缩放比例
     * */
    public void setTextZoom(int zoom) {
        mSettings.setTextZoom(zoom);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // A null or empty name maps to BASE_INTERFACE, so addJavascriptInterface(object) and
        // addJsInterface both register under that name.
        super.addJavascriptInterface(object, name == null || name.isEmpty() ? BaseJsImpl.BASE_INTERFACE : name);
    }

    public void addJavascriptInterface(Object object) {
        addJavascriptInterface(object, "");
    }

    public void addJsInterface() {
        addJavascriptInterface(new BaseJsImpl(mContext, this));
    }

    public void setIPageLoader(IPageLoader pageLoader) {
        mWebViewBaseClient.setIPageLoader(pageLoader);
    }

    public void onDestroyWebview() {
        try {
            // 关闭媒体播放
            this.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // Clients are detached before teardown so no page or progress callbacks reach the
            // IPageLoader while the view is being destroyed.
            this.setWebViewClient(null);
            this.setWebChromeClient(null);
            this.removeJavascriptInterface(BaseJsImpl.BASE_INTERFACE);
            if (mSettings != null) {
                mSettings.setJavaScriptEnabled(false);
            }
            this.clearHistory();
            ViewParent parent = this.getParent();
            // The view is removed from its parent before destroy, so it is no longer attached when
            // destroyed.
            if (parent != null) {
                ((ViewGroup) parent).removeView(this);
            }
            this.stopLoading();
            this.removeAllViews();
            this.destroy();
        } catch (Exception e) {
            // Any teardown failure is only logged, so callers cannot tell whether destroy ran.
            Log.e("onDestroyWebview error " + e);
            e.printStackTrace();
        }
    }

}
