/*
 * Routes WebView navigation and load events. Links with payment or intent schemes are sent to
 * other apps, http and https links load in the same view, and page start, finish and error events
 * are forwarded to an optional IPageLoader. The last started URL is kept so that errors from other
 * resources can be told apart from errors of the main page.
 */
package com.velvonex.sdk.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.utils.Log;

public class WebViewBaseClient extends WebViewClient {
    private IPageLoader mIPageLoader;
    /**
     * URL from the most recent onPageStarted; it is empty until a page starts and is compared
     * against failing URLs in onReceivedError.
     */
    private String url = "";

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.d("shouldOverrideUrlLoading, url is " + url);

        // Matching URLs always return true, so the WebView never tries to load them; if no app
        // handles the intent, or the intent URL has no scheme part, the exception is caught and
        // the link is silently dropped.
        if (checkStartLocalApp(url)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(getIntentUrl(url)));
                Context context = webView.getContext();
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        // 基类返回值为false
        if (url.startsWith("http") || url.startsWith("https")) {
            webView.loadUrl(url);
            return true;
        }
        return true;
    }

    private boolean checkStartLocalApp(String url) {
        return !TextUtils.isEmpty(url) &&
                (
                        url.startsWith("alipays:")
                                ||
                                url.startsWith("alipay")
                                ||
                                url.startsWith("upwrp:")
                                ||
                                url.startsWith("intent:")
                );
    }

    private String getIntentUrl(String url) {
        if (url.startsWith("intent:")) {
            String replacePrefix = url.split("scheme=")[1].replaceAll(":", ";").split(";")[0];
            url = url.replaceFirst("intent", replacePrefix);
        }
        return url;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        Log.d("onPageFinished...............");
        if (mIPageLoader != null) {
            mIPageLoader.onPageFinished(webView, url);
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Log.d("onPageStarted...............");
        super.onPageStarted(webView, url, bitmap);
        // Stored after the base call and before notifying the loader, so onReceivedError compares
        // against this page.
        this.url = url;
        if (mIPageLoader != null) {
            mIPageLoader.onPageStarted(webView, url, bitmap);
        }
    }


    public void setIPageLoader(IPageLoader pageLoader) {
        Log.d("setIPageLoader......");
        this.mIPageLoader = pageLoader;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        Log.e("onReceivedError....");
        String errorUrl = request.getUrl().toString();
        Log.d("errorUrl = " + errorUrl);
        // A failure of a URL other than the current page, such as an image or script, is reported
        // as a finished page instead of an error; only a failure of the page itself reaches
        // onPageError.
        if (!this.url.equals(errorUrl)) {
            if (mIPageLoader != null) {
                mIPageLoader.onPageFinished(webView, this.url);
                return;
            }
        }
        if (mIPageLoader != null) {
            mIPageLoader.onPageError(webView, request, error);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Log.e("failingUrl = " + failingUrl);
        if (mIPageLoader != null) {
            // The older callback has no request or error objects, so the loader gets nulls and
            // must handle them.
            mIPageLoader.onPageError(webView, null, null);
        }
    }

}
