/*
 * Payment-center page bridge that keeps the base methods. When the page exits it runs the base
 * handling and then finishes the hosting activity, so the context must be an Activity.
 */
package com.velvonex.sdk.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class PaymentCenterJsImpl extends BaseJsImpl {

    private Activity activity;

    public PaymentCenterJsImpl(Context context, WebViewBase webView) {
        super(context, webView);
        this.activity = (Activity) context;
    }


    @JavascriptInterface
    @Override
    public void callExit() {
        super.callExit();
        activity.finish();
    }
}
