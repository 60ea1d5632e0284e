/*
 * Base type for payment channels. pay and getSkuDetails are abstract and report through
 * ApiCallBack. Every other method has an empty body. A channel that does not override one of them
 * does nothing for that call and never invokes its callback.
 */
package com.velvonex.sdk.iapi.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.bean.GoogleRewardBean;
import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class IPay {

    /**
     * 调用此接口支付
     * 由于一些渠道的支付流程中，需要将context传入，所以使用抽象类，每个实现类中可以自己选择性的重写该方法。
     */
    public abstract void pay(Context context, PayInfo payInfo, ApiCallBack<PayResult> callBack);

    /**
     * Reports a map from String keys to JSONObject values. How the keys relate to the requested
     * ids is left to each implementation.
     */
    public abstract void getSkuDetails(Context context, List<String> skuId, ApiCallBack<Map<String, JSONObject>> callBack);

    public void queryPreRegister(ApiCallBack<GoogleRewardBean> callBack) {
    }

    public void onResume() {

    }

    public void rePay() {
    }

    public void onDestroy() {

    }

    public void queryPreRecord(Context context, ApiCallBack<PayResult> callBack) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void init(Activity activity, MidasInfo midasInfo, ApiCallBack<String> callBack) {
    }

    public void getMarketInfo(MidasInfo midasInfo, ApiCallBack<String> callBack) {
    }
}
