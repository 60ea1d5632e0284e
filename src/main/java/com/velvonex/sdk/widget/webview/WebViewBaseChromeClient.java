/*
 * Passes page progress straight to the default WebChromeClient, adding no behaviour of its own.
 */
package com.velvonex.sdk.widget.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewBaseChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
