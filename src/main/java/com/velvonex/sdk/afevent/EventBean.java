/*
 * Holds the single payload map that every tracking message shares. It has center, device and data
 * blocks built once at construction, plus a custom_field slot that each event overwrites.
 * putCustomField swaps in the event's fields and refreshes center's when and data's uid, so those
 * two are current at each event while every other value stays as first read.
 */
package com.velvonex.sdk.afevent;

import android.util.ArrayMap;

import com.appsflyer.AppsFlyerLib;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.TimeUtil;

import java.util.Map;

import org.json.JSONObject;

public class EventBean {

	private static EventBean mInstance;

	private Map<String, Object> mEventData;

	private JSONObject center;
	private JSONObject data;

	public static EventBean getInstance() {
		if (mInstance == null) {
			mInstance = new EventBean();
		}
		return mInstance;
	}

	private EventBean() {
		init();
	}

	public Map<String, Object> getEventData() {
		return mEventData;
	}

	public void putCustomField(JSONObject customField) {
		mEventData.put("custom_field", customField);
		try {
			center.put("when", TimeUtil.unixTime());
			// uid becomes the empty string while AccountManager has no user.
			data.put("uid", AccountManager.newInstance().getUser() == null ? "" : AccountManager.newInstance().getUser().getUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each block is built in its own try, so a failure stores the exception text under that key
	 * and the other blocks are still built. Device info and the AppsFlyer id are read only here,
	 * once.
	 */
	private void init() {
		mEventData = new ArrayMap<>();
		try {
			center = new JSONObject();
			center.put("who", "hwaf");
			center.put("platform", "app");
			center.put("what", "event");
			mEventData.put("center", center);
		} catch (Exception e) {
			e.printStackTrace();
			mEventData.put("center", e.toString());
		}
		try {
			JSONObject deviceInfoV3 = DeviceInfo.getInstance().getDeviceInfoV3();
			mEventData.put("device", deviceInfoV3);
		} catch (Exception e) {
			e.printStackTrace();
			mEventData.put("device", e.toString());
		}
		try {
			data = new JSONObject();
			data.put("sdkv", SdkInfo.get().getSdkVersion());
			data.put("appv", ApkInfo.getVersionName());
			data.put("pkg", ApkInfo.getApkPackageName());
			data.put("app_id", CoreConfig.getInstance().getAppId());
			data.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(AndroidManager.getIns().getContext()));

			mEventData.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
			mEventData.put("data", e.toString());
		}
	}

}
