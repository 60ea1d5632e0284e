/*
 * Receives WebView load start, finish and error callbacks, so a hosting page can show progress or
 * a failure state.
 */
package com.velvonex.sdk.iapi.common;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Page-load events forwarded by WebViewBaseClient. Arguments may be null (onPageError is also
 * called with null request and error for old-style errors).
 */
public interface IPageLoader {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * Null-check request and error before reading them, since the old-style path passes null for
     * both.
     */
    void onPageError(WebView view, WebResourceRequest request, WebResourceError error);
}
