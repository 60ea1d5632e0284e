/*
 * Terms page bridge that gives the page its three policy links from SdkInfo and records whether
 * the page asked to open a detail view.
 */
package com.velvonex.sdk.widget.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.utils.Log;

public class TermsConfigJsImpl extends BaseJsImpl {

    /**
     * Only ever set to true here; this class never resets it.
     */
    public boolean isOpenDetail;

    public TermsConfigJsImpl(Context context, WebViewBase webView) {
        super(context, webView);
    }

    @JavascriptInterface
    public String getUrls() {
        Log.d("AccountTermsConfigurationView getUrls");
        JsonObject jsonObject = new JsonObject();
        // Reads SdkInfo on every call, so the page gets current links; Gson adds a null link as a
        // JSON null.
        jsonObject.addProperty("privacy_policy_link", SdkInfo.get().getTermsConfiguration().getPrivacyPolicyLink());
        jsonObject.addProperty("service_terms_link", SdkInfo.get().getTermsConfiguration().getServiceTermsLink());
        jsonObject.addProperty("user_agreement_link", SdkInfo.get().getTermsConfiguration().getUserAgreementLink());
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void openDetail() {
        Log.d("AccountTermsConfigurationView openDetail");
        isOpenDetail = true;
    }

}
