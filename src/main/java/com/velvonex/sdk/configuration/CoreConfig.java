/*
 * Loads the package settings from one assets JSON file the first time getInstance is called and
 * keeps them in final fields for the life of the process. The constructor parses the file through
 * FileUtils.getAssetsFile. When reading or parsing throws, the error is logged and an empty
 * JSONObject is used instead, so every getter then returns an empty string rather than null.
 */
package com.velvonex.sdk.configuration;

import com.velvonex.sdk.utils.FileUtils;
import com.velvonex.sdk.utils.Log;

import org.json.JSONObject;

/**
 * Package settings read once from assets/velvonex_config.json. Keys: app_id, pay_sign (request
 * signing secret), channel (store channel: google, samsung, onestore, huawei), apps_flyer_key,
 * package_currency_code (empty = no currency check), base_url (SDK server base, ends with "/").
 * A missing file or key gives "".
 */
public class CoreConfig {

    private static final String CONFIG_FILE = "velvonex_config.json";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CoreConfig instance;

    private final String appId;
    private final String paySign;
    private final String channel;
    private final String appsFlyerKey;
    private final String packageCurrencyCode;
    private final String baseUrl;

    private CoreConfig() {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(FileUtils.getAssetsFile(CONFIG_FILE));
        } catch (Exception e) {
            Log.e("CoreConfig: cannot read " + CONFIG_FILE + ": " + e);
        }
        // optString gives "" for a missing key, and a non-string value such as a number comes back
        // as its text.
        appId = json.optString("app_id");
        paySign = json.optString("pay_sign");
        channel = json.optString("channel");
        appsFlyerKey = json.optString("apps_flyer_key");
        packageCurrencyCode = json.optString("package_currency_code");
        baseUrl = json.optString("base_url");
    }

    public static CoreConfig getInstance() {
        if (instance == null) {
            synchronized (CoreConfig.class) {
                if (instance == null) {
                    instance = new CoreConfig();
                }
            }
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public String getPaySign() {
        return paySign;
    }

    public String getVelvonexChannel() {
        return channel;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }

    public String getPackageCurrencyCode() {
        return packageCurrencyCode;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
