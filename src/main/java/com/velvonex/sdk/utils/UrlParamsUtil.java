/*
 * Computes a request signature from a Model. Each non-null field is appended as "&name=value" in a
 * fixed order, and the pay sign from CoreConfig is added last. The leading "&" is then dropped and
 * the MD5 hash of the result from MD5Utils is returned. The same fields in the same order must be
 * present whenever a signature is checked, so field order and the toString form of each value both
 * affect the hash.
 */
package com.velvonex.sdk.utils;

import android.text.TextUtils;

import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.http.Model;

import org.json.JSONArray;

/**
 * 拼接请求参数并生成签名
 */
public class UrlParamsUtil {

    public static String getSign(Model model) {
        // Fields are appended in alphabetical order of their names; changing that order or the
        // toString output of any value changes the resulting hash.
        StringBuilder sb = new StringBuilder();
        if (model.getAccountCancel() != null) {
            sb.append("&").append("account_cancel=").append(model.getAccountCancel().toString());
        }

        if (model.getAnalysis_data() != null) {
            sb.append("&").append("analysis_data=").append(model.getAnalysis_data().toString());
        }

        // appointment is skipped when it is empty as well as when it is null, while the other
        // fields are skipped only when null.
        if (!TextUtils.isEmpty(model.getAppointment())) {
            sb.append("&").append("appointment=").append(model.getAppointment());
        }

        if (model.getChannel_platform() != null) {
            sb.append("&").append("channel_platform=").append(model.getChannel_platform().toString());
        }

        if (model.getChannel_product() != null) {
            sb.append("&").append("channel_product=").append(model.getChannel_product().toString());
        }

        if (model.getClicks() != null) {
            // clicks is wrapped in a JSONArray, so it is written as JSON array text rather than in
            // its own toString form.
            JSONArray jsonArray = new JSONArray(model.getClicks());
            sb.append("&").append("clicks=").append(jsonArray.toString());
        }

        if (model.getCustom() != null) {
            sb.append("&").append("custom=").append(model.getCustom().toString());
        }

        if (model.getDevice() != null) {
            sb.append("&").append("device=").append(model.getDevice().toString());
        }

        if (model.getExtend() != null) {
            sb.append("&").append("extend=").append(model.getExtend().toString());
        }

        if (model.getFacebook() != null) {
            sb.append("&").append("facebook=").append(model.getFacebook().toString());
        }

        if (model.getFeedback() != null) {
            sb.append("&").append("feedback=").append(model.getFeedback().toString());
        }

        if (model.getGame() != null) {
            sb.append("&").append("game=").append(model.getGame().toString());
        }

        if (model.getGameActivity() != null) {
            sb.append("&").append("game_activity=").append(model.getGameActivity().toString());
        }

        if (model.getGame_product() != null) {
            sb.append("&").append("game_product=").append(model.getGame_product().toString());
        }

        if (model.getMessage() != null) {
            sb.append("&").append("message=").append(model.getMessage().toString());
        }

        if (model.getOrder() != null) {
            sb.append("&").append("order=").append(model.getOrder().toString());
        }

        if (model.getOther() != null) {
            sb.append("&").append("other=").append(model.getOther().toString());
        }

        if (model.getPayments_channel() != null) {
            sb.append("&").append("payments_channel=").append(model.getPayments_channel().toString());
        }

        if (model.getRedemption() != null) {
            sb.append("&").append("redemption=").append(model.getRedemption().toString());
        }

        if (model.getRole() != null) {
            sb.append("&").append("role=").append(model.getRole().toString());
        }

        if (model.getTime() != null) {
            sb.append("&").append("time=").append(model.getTime().toString());
        }

        if (model.getUser() != null) {
            sb.append("&").append("user=").append(model.getUser().toString());
        }

        if (model.getVerify() != null) {
            sb.append("&").append("verify=").append(model.getVerify().toString());
        }
        // The pay sign is always appended, so the builder is never empty and substring(1) always
        // has a leading "&" to drop. Example: if only time 100 and user U are set, the hashed text
        // is "time=100&user=U&" followed by the pay sign.
        sb.append("&").append(CoreConfig.getInstance().getPaySign());
        String str = sb.toString().substring(1);

        if (model != null) {
            Log.d("model = " + model.toString());
        }
        // Values are not URL-encoded before hashing; the hash is taken over the raw joined text.
        return MD5Utils.md5(str);
    }
}
