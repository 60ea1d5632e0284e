/*
 * Collects device identifiers and device attributes for the SDK. Two separate ids are kept:
 * getDeviceUUID derives a name-based UUID from the Android id and caches it in velvonex_file,
 * while getDeviceId, used by getDeviceInfoV3, builds a prefixed MD5 from an advertising id or the
 * Android id and keeps it in its own private preferences file. setGoogleAdId stores the Google and
 * Huawei advertising ids in the background, and getDeviceId reads them, so the order matters
 * because the first id it creates is kept. getDeviceInfoV2 and getDeviceInfoV3 turn these values
 * into JSON objects.
 */
package com.velvonex.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.DeviceUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.MD5Utils;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ThreadPoolUtils;
import com.velvonex.sdk.utils.TimeUtil;

import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Sentinel compared against the generated UUID; a match sends getDeviceUUID to the stored
     * appsflyer_uid value.
     */
    private final String UUIDERROR = "00000000-0000-0000-0000-000000000000";
    /**
     * Last id produced by getDeviceId or createDeviceId; overwritten on each of their calls.
     */
    private String deviceId = "";

    private static DeviceInfo instance;
    private static final String DEVICE_ID = "device_id";

    public DeviceInfo() {
    }

    /**
     * Created lazily on first call; the constructor is public, so other instances can also be made
     * directly.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * The result is cached in velvonex_file under "deviceUuid" and returned from there on later
     * calls.
     */
    public String getDeviceUUID() {
        Context context = AndroidManager.getIns().getContext();
        String device = SPUtil.getStringFromSharedPreferences("deviceUuid", "velvonex_file");
        if (TextUtils.isEmpty(device)) {
            String appsflyerUid = "";
            try {
                String androidId = "";
                // Concatenating onto "" turns a null result into the text "null", which is why the
                // next check also tests for that string.
                androidId += Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(androidId) || "null".equals(androidId)) {
                    // With no usable Android id a random UUID is used instead; it only stays the
                    // same across calls because the result is cached below.
                    androidId = UUID.randomUUID().toString();
                }
                Log.d("androidId--" + androidId + "--DeviceId----IMEI--");
                // A name-based UUID of the whole id, so distinct ids give distinct UUIDs.
                UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
                device = uuid.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If building the UUID threw or produced the sentinel, the appsflyer_uid value from
            // velvonex_file is used instead, and that value may itself be empty.
            if (TextUtils.isEmpty(device) || UUIDERROR.equals(device)) {
                appsflyerUid = SPUtil.getStringFromSharedPreferences("appsflyer_uid", "velvonex_file");
                device = appsflyerUid;
            }
            // An empty result is saved too, but the isEmpty check above makes the next call try
            // again.
            SPUtil.saveToSharedPreferences("deviceUuid", device, "velvonex_file");
        }
        Log.d("device--" + device);
        return device;
    }

    public void setGoogleAdId(final Context mContext) {
        // Runs on the pool because the advertising id lookup blocks; the Google lookup throws if
        // called on the main thread.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    // Only stored when the user allows ad tracking; otherwise any earlier saved
                    // value is left as it was.
                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        String googleAdId = adInfo.getId();
                        Log.d("GoogleAdId:" + googleAdId);
                        SPUtil.saveToSharedPreferences("google_ad_id", googleAdId, "velvonex_file");
                    }
                } catch (Exception e) {
                    Log.d("setGoogleAdId:" + e.getMessage());
                }
                // Called after the Google attempt whether or not it succeeded, on the same
                // background thread.
                setHuaWeiOaId(mContext);
            }
        });
    }

    private void setHuaWeiOaId(Context context) {
        try {
            // Only runs on Huawei devices at API level 21 or higher; elsewhere nothing is stored.
            if (DeviceUtil.isHuawei() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                com.huawei.hms.ads.identifier.AdvertisingIdClient.Info adInfo = com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                    String huaWeiOaId = adInfo.getId();
                    Log.d("huaweiOaId:" + huaWeiOaId);
                    SPUtil.saveToSharedPreferences("huawei_oa_id", huaWeiOaId, "velvonex_file");
                }
            }
        } catch (Exception e) {
            Log.d("setHuaWeiOaId:" + e.getMessage());
        }
    }

    /**
     * Reads the value saved by setGoogleAdId's background task, so nothing is there before that
     * task finishes or when tracking is limited.
     */
    public String getGoogleAdId() {
        return SPUtil.getStringFromSharedPreferences("google_ad_id", "velvonex_file");
    }

    public String getHuaWeiOaId() {
        return SPUtil.getStringFromSharedPreferences("huawei_oa_id", "velvonex_file");
    }

    public JSONObject getDeviceInfoV2() {
        JSONObject deviceInfo = new JSONObject();
        // A failure on any put stops the filling, so the object returned holds only the keys added
        // before it.
        try {
            deviceInfo.put("device_id", getDeviceUUID());
            deviceInfo.put("screen_height", DeviceUtil.getScreenHeight());
            deviceInfo.put("screen_width", DeviceUtil.getScreenWidth());
            deviceInfo.put("ios_idfa", "");
            deviceInfo.put("android_imei", "");
            deviceInfo.put("android_adv_id", getGoogleAdId());
            deviceInfo.put("android_id", DeviceUtil.getAndroidId());
            deviceInfo.put("device_name", DeviceUtil.getDeviceName());
            deviceInfo.put("os_ver", Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE);
            deviceInfo.put("sdk_ver", SdkInfo.get().getSdkVersion());
            deviceInfo.put("package_name", ApkInfo.getApkPackageName());
            deviceInfo.put("os_type", "android");
            deviceInfo.put("net_type", 0);
            deviceInfo.put("user_agent", "");
            deviceInfo.put("language", StringUtil.getCompatLanguage());
            // Both lines split the local language on "-": a value such as "en-US" gives lang "en"
            // and country "US", while a value without a hyphen makes index 1 throw, so country is
            // left out.
            deviceInfo.put("lang", StringUtil.getLocalLanguage().split("-")[0]);
            deviceInfo.put("country", StringUtil.getLocalLanguage().split("-")[1]);
        } catch (Exception e) {
            Log.e("getDeviceInfoV2: " + e);
        }
        return deviceInfo;
    }

    public JSONObject getDeviceInfoV3() {
        Context mContext = AndroidManager.getIns().getContext();
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("carrier", DeviceUtil.getSimCarrierIdName());
            deviceInfo.put("jbk", DeviceUtil.isDeviceRooted());
            // Sends the prefixed id from getDeviceId, not the UUID from getDeviceUUID that V2
            // sends as device_id.
            deviceInfo.put("did", getDeviceId(mContext));
            deviceInfo.put("tz", TimeUtil.getTimeZoneReplace());
            deviceInfo.put("lang", StringUtil.getLocalLanguage());
            deviceInfo.put("width", DeviceUtil.getScreenWidth());
            deviceInfo.put("height", DeviceUtil.getScreenHeight());
            deviceInfo.put("net", DeviceUtil.getNetworkState());
            deviceInfo.put("model", DeviceUtil.getDeviceName());
            deviceInfo.put("os", 1);
            deviceInfo.put("osver", Build.VERSION.RELEASE);
            deviceInfo.put("apil", Build.VERSION.SDK_INT);
            deviceInfo.put("idfa", "");
            deviceInfo.put("idfv", "");
            deviceInfo.put("ip", DeviceUtil.getIPAddress(true));
            deviceInfo.put("wifi", DeviceUtil.getWifiName());
            deviceInfo.put("bssid",DeviceUtil.getBssid());
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("factory", Build.MANUFACTURER);
        } catch (Exception e) {
            Log.d("getDeviceInfoV3:" + e.getMessage());
        }
        return deviceInfo;
    }

    /**
     * 读取保存在内部 SharedPreferences 中的设备id，
     * 不存在时通过 createDeviceId 生成并保存
     *
     * @param mContext
     * @return
     */
    private String getDeviceId(Context mContext) {
        // Once an id is stored it is reused as is, even if an advertising id becomes available
        // later.
        String internalStorageDeviceId = getInternalStorageDeviceId(mContext);
        if (!TextUtils.isEmpty(internalStorageDeviceId)) {
            deviceId = internalStorageDeviceId;
        } else {
            deviceId = createDeviceId();
            setInternalStorageDeviceId(mContext, deviceId);
        }
        return deviceId;
    }

    private String createDeviceId() {
        // The leading digit records the source: 1 for the Google ad id, 2 for the Huawei id, 3 for
        // the Android id. Each branch reads preferences again rather than reusing the first read.
        if (!TextUtils.isEmpty(getGoogleAdId())) {
            deviceId = "1" + MD5Utils.getContentMD5(getGoogleAdId());
        } else if (!TextUtils.isEmpty(getHuaWeiOaId())) {
            deviceId = "2" + MD5Utils.getContentMD5(getHuaWeiOaId());
        } else {
            deviceId = "3" + MD5Utils.getContentMD5(DeviceUtil.getAndroidId());
        }
        return deviceId;
    }

    private void setInternalStorageDeviceId(Context context, String deviceId) {
        // Uses a private preferences file named device_id, separate from velvonex_file, and the
        // same name as the key.
        SharedPreferences.Editor edit = context.getSharedPreferences(DEVICE_ID, Context.MODE_PRIVATE).edit();
        edit.putString(DEVICE_ID, deviceId);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate read already sees the id.
        edit.apply();
    }

    private String getInternalStorageDeviceId(Context context) {
        String deviceId = context.getSharedPreferences(DEVICE_ID, Context.MODE_PRIVATE).getString(DEVICE_ID, "");
        return deviceId;
    }
}
