// Stands in for the AppsFlyer SDK (com.appsflyer:af-android-sdk): com.appsflyer.AppsFlyerLib. There is no AppsFlyer
// server here, so no attribution arrives; events are kept in memory instead of being sent, and the AppsFlyer id is
// made on the device and kept in shared preferences, as the real SDK does.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static AppsFlyerLib instance;
    private static final List<Map.Entry<String, Map<String, Object>>> loggedEvents = new ArrayList<>();

    private AFLogger.LogLevel logLevel = AFLogger.LogLevel.NONE;
    private String devKey;
    private String customerUserId;
    private String uninstallToken;
    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        // The level is only stored here and nothing in this stub logs, while the real SDK uses it
        // to set how much it writes to the log.
        logLevel = level;
    }

    public void setDebugLog(boolean on) {
        logLevel = on ? AFLogger.LogLevel.DEBUG : AFLogger.LogLevel.NONE;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        getAppsFlyerUID(context);
    }

    /** "<install time in ms>-<random long>", made once per install. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        synchronized (AppsFlyerLib.class) {
            String uid = prefs.getString("AF_INSTALLATION", null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
                prefs.edit().putString("AF_INSTALLATION", uid).apply();
            }
            return uid;
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        synchronized (loggedEvents) {
            loggedEvents.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(eventName,
                    eventValues == null ? null : new HashMap<>(eventValues)));
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        // The token is only kept in a field here, while the real SDK sends it to AppsFlyer for
        // uninstall measurement.
        uninstallToken = token;
    }

    // ---- test hooks ----

    /** Every logged event in order, as (name, copy of the values or null). */
    public static List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    public static void clearLoggedEvents() {
        synchronized (loggedEvents) {
            loggedEvents.clear();
        }
    }
}
