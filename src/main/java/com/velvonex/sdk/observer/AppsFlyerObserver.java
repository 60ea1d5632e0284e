/*
 * Forwards SDK lifecycle events to the AppsFlyer library. update dispatches on the event code:
 * start-up initialises and starts tracking, a login logs af_login, a payment logs af_purchase
 * built from the message's payment map, and tracked events are passed through when their tag
 * addresses AppsFlyer or all trackers. Other codes are ignored. Payment and tracking messages
 * carry a Map in message.obj, and every library call uses the context held by AndroidManager.
 */
package com.velvonex.sdk.observer;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.MD5Utils;
import com.velvonex.sdk.utils.SPUtil;

import java.util.Map;

public class AppsFlyerObserver implements IObserver {

    private static final String TAG = "AppsFlyerObserver";

    /**
     * Receives attribution results from the library; each callback only logs what arrived, and
     * nothing is stored or forwarded.
     */
    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> map) {
            for (String attrName : map.keySet())
                Log.d(TAG, "onConversionDataSuccess attribute: " + attrName + " = " + map.get(attrName));
        }

        @Override
        public void onConversionDataFail(String error) {
            Log.d(TAG, "onConversionDataFail error getting conversion data: " + error);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {
            for (String attrName : map.keySet())
                Log.d(TAG, "onAppOpenAttribution attribute: " + attrName + " = " + map.get(attrName));
        }

        @Override
        public void onAttributionFailure(String error) {
            Log.d(TAG, "onAttributionFailure error onAttributionFailure : " + error);
        }
    };

    @Override
    public void update(IObservable observable, EventMessage message) {
        switch (message.what) {
            case Constants.EventCode.ON_CREATE:
                onCreate();
                break;
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                onLoginSuccess();
                break;
            case Constants.EventCode.ON_PAY_SUCCESS:
                onPaySuccess(message);
                break;
            case Constants.EventCode.ON_TRACK_EVENT:
                onTraceEvent(message);
            default:
                break;
        }
    }


    /**
     * The AppsFlyer UID is saved under "appsflyer_uid" in "velvonex_file". VelvonexStatisticsObserver
     * reads it as af_id on first open, which works because this observer is registered and
     * notified first.
     */
    private void onCreate() {
        Context context = AndroidManager.getIns().getContext();
        // Verbose library logging and debug output are switched on unconditionally, whatever the
        // build.
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The customer user id is the device UUID and is set before init and start, so it is in
        // place when tracking begins.
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getInstance().getDeviceUUID());
        AppsFlyerLib.getInstance().init(CoreConfig.getInstance().getAppsFlyerKey(), conversionListener, context);
        AppsFlyerLib.getInstance().start(context);
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        SPUtil.saveToSharedPreferences("appsflyer_uid", uid, "velvonex_file");
        Log.d("AppsFlyerObserver invoke onCreate--" + ApkInfo.getApkPackageName() + "-" + SdkInfo.get().getAFChannel() );
    }

    private void onLoginSuccess() {
        Map<String, Object> eventValue = new ArrayMap<>();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            // The raw uid is not sent, only its MD5 hash, and the key is left out when no user is
            // signed in, though af_login is still logged.
            eventValue.put("af_content_id", MD5Utils.md5(user.getUid()));
        }
        AppsFlyerLib.getInstance().logEvent(AndroidManager.getIns().getContext(), "af_login", eventValue);
        Log.d("AppsFlyerObserver invoke onLoginSuccess--af_login");
    }

    private void onPaySuccess(EventMessage message) {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) message.obj;
        Map<String, Object> eventValue = new ArrayMap<>();
        Context context = AndroidManager.getIns().getContext();
        // amount is read as a String; when it is null or empty, af_revenue is left out of the
        // event.
        if (!TextUtils.isEmpty((String) data.get("amount"))) {

            try {
                float amount = Float.parseFloat((String) data.get("amount"));
                // The amount is treated as minor units and divided by 100, e.g. "499" parses to
                // 499.0 and is sent as 4.99.
                Double amount1 = (double) amount / 100.0;
                eventValue.put("af_revenue", amount1);
            } catch (Exception e) {
                e.printStackTrace();
                // If the string does not parse, the raw string is sent as af_revenue rather than
                // dropping the key.
                eventValue.put("af_revenue", data.get("amount"));
            }
        }
        // Missing product or currency entries are put as null values.
        eventValue.put("af_content_type", data.get("product_name"));
        eventValue.put("af_content_id", data.get("product_id"));
        eventValue.put("af_currency", data.get("currency_code"));
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
        Log.d("AppsFlyerObserver invoke onPaySuccess--af_purchase");
    }

    @SuppressWarnings("unchecked")
    private void onTraceEvent(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onTraceEvent");
        Map<String, Object> data = (Map<String, Object>) message.obj;
        // event_tag must be present as an Integer, because the cast unboxes it.
        int tag = (int) (data.get("event_tag"));
        // Only events tagged for AppsFlyer or for all trackers are logged here, and the rest are
        // left to the other observers.
        if (tag == Constants.EventTag.APPSFLYER || tag == Constants.EventTag.COMMON) {
            Context context = AndroidManager.getIns().getContext();
            String eventName = (String) data.get("event_name");
            Map<String, Object> eventValue = null;
            if (data.get("event_value") != null) {
                eventValue = (Map<String, Object>) data.get("event_value");
            }
            // A tracked af_purchase is skipped, so it adds no second purchase event alongside the
            // one onPaySuccess logs.
            if ("af_purchase".equals(eventName)) return;
            // Without event_value the event is logged with a null value map; only this branch
            // writes a log line.
            if (eventValue == null) {
                AppsFlyerLib.getInstance().logEvent(context, eventName, null);
                Log.d("AppsFlyerObserver invoke onTraceEvent is " + eventName);
            } else {
                AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
            }
        }

    }

}
