/*
 * Mirrors SDK events into Firebase Analytics. update routes each event code to a handler that
 * builds a Bundle and logs one Firebase event: app open on start-up, login, purchase, enter_game,
 * complete_create_role, or a caller-named event when its tag addresses Google or all trackers. The
 * role and payment handlers read their data from the Map in message.obj. Every call gets the
 * FirebaseAnalytics instance from the context held by AndroidManager.
 */
package com.velvonex.sdk.observer;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.MD5Utils;

import java.util.Map;

public class GoogleAnalyticsObserver implements IObserver {

    @Override
    public void update(IObservable observable, EventMessage message) {
        switch (message.what) {
            case Constants.EventCode.ON_CREATE:
                onCreate();
                break;
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                onLoginSuccess();
                break;
            case Constants.EventCode.ON_ROLE_CREATE:
                onRoleCreate(message);
                break;
            case Constants.EventCode.ON_ENTER_SERVER:
                onEnterServer(message);
                break;
            case Constants.EventCode.ON_PAY_SUCCESS:
                onPaySuccess(message);
                break;
            case Constants.EventCode.ON_TRACK_EVENT:
                onTraceEvent(message);
                break;
            default:
                break;
        }
    }


    private void onCreate() {
        Bundle Params = new Bundle();
        Params.putString(FirebaseAnalytics.Param.ITEM_NAME, DeviceInfo.getInstance().getDeviceUUID());
        // Collection is turned on here, before APP_OPEN is logged with the device UUID as
        // ITEM_NAME.
        FirebaseAnalytics.getInstance(AndroidManager.getIns().getContext()).setAnalyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(AndroidManager.getIns().getContext()).logEvent(FirebaseAnalytics.Event.APP_OPEN, Params);
    }

    private void onLoginSuccess() {
        Bundle loginParams = new Bundle();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            // ITEM_ID carries the MD5 of the uid and is left out when no user is signed in; the
            // device UUID goes in ITEM_NAME either way.
            loginParams.putString(FirebaseAnalytics.Param.ITEM_ID, MD5Utils.md5(user.getUid()));
        }
        loginParams.putString(FirebaseAnalytics.Param.ITEM_NAME, DeviceInfo.getInstance().getDeviceUUID());
        FirebaseAnalytics.getInstance(AndroidManager.getIns().getContext()).logEvent(FirebaseAnalytics.Event.LOGIN, loginParams);
        Log.d("GoogleAnalyticsObserver invoke onLoginSuccess--" + FirebaseAnalytics.Event.LOGIN);
    }

    private void onPaySuccess(EventMessage message) {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) message.obj;
        Bundle purchaseParams = new Bundle();
        // When amount is null or empty, PRICE and VALUE are both left out.
        if (!TextUtils.isEmpty((String) data.get("amount"))) {
            try {
                float amount = Float.parseFloat((String) data.get("amount"));
                // Minor units become major ones, e.g. "1200" becomes 12.0, which is written to
                // both PRICE and VALUE.
                Double amount1 = (double) amount / 100.0;
                purchaseParams.putDouble(FirebaseAnalytics.Param.PRICE, amount1);
                purchaseParams.putDouble(FirebaseAnalytics.Param.VALUE, amount1);
            } catch (Exception e) {
                // On a parse failure no price is written, whereas the AppsFlyer observer falls
                // back to the raw string.
                e.printStackTrace();
            }
        }
        purchaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, (String) data.get("product_name"));
        // order_id is sent as TRANSACTION_ID here, while AppsFlyer receives product_id as af_content_id.
        purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, (String) data.get("order_id"));
        purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, (String) data.get("currency_code"));
        FirebaseAnalytics.getInstance(AndroidManager.getIns().getContext()).logEvent(FirebaseAnalytics.Event.PURCHASE, purchaseParams);
        Log.d("GoogleAnalyticsObserver invoke onPaySuccess--" + FirebaseAnalytics.Event.PURCHASE);
    }

    private void onTraceEvent(EventMessage message) {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) message.obj;
        int tag = (int) (data.get("event_tag"));
        // The tag filter accepts GOOGLE or COMMON, and everything else is left to the other
        // observers.
        if (tag == Constants.EventTag.GOOGLE || tag == Constants.EventTag.COMMON) {
            String eventName = (String) data.get("event_name");
            // Only the event name is sent; any event_value in the map is ignored, and an empty
            // Bundle is logged.
            FirebaseAnalytics.getInstance(AndroidManager.getIns().getContext()).logEvent(eventName, new Bundle());
            Log.d("GoogleAnalyticsObserver invoke onTraceEvent--" + eventName);

        }
    }


    private void onEnterServer(EventMessage message) {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) message.obj;
        // role_info must be a RoleInfo, because the getters below are called on it directly.
        RoleInfo roleInfo = (RoleInfo) data.get("role_info");
        Bundle enterGameParams = new Bundle();
        // The role level is sent under the key role_rank.
        enterGameParams.putString("role_rank",roleInfo.getRoleLevel());
        enterGameParams.putString("role_id", roleInfo.getRoleId());
        enterGameParams.putString("server_id", roleInfo.getServerId());
        enterGameParams.putString("role_name", roleInfo.getRoleName());
        FirebaseAnalytics.getInstance(AndroidManager.getIns().getContext()).logEvent("enter_game", enterGameParams);
        Log.d("GoogleAnalyticsObserver invoke onEnterServer--" + "enter_game");

    }

    private void onRoleCreate(EventMessage message) {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) message.obj;
        RoleInfo roleInfo = (RoleInfo) data.get("role_info");
        // Builds the same four role parameters as onEnterServer; only the logged event name
        // differs.
        Bundle enterGameParams = new Bundle();
        enterGameParams.putString("role_rank",roleInfo.getRoleLevel());
        enterGameParams.putString("role_id", roleInfo.getRoleId());
        enterGameParams.putString("server_id", roleInfo.getServerId());
        enterGameParams.putString("role_name", roleInfo.getRoleName());
        FirebaseAnalytics.getInstance(AndroidManager.getIns().getContext()).logEvent("complete_create_role", enterGameParams);
        Log.d("GoogleAnalyticsObserver invoke onRoleCreate--" + "complete_create_role");
    }
}
