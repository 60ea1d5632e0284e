package com.velvonex.sdk.utils;

import android.util.ArrayMap;

import java.util.Map;

/**
 * 缓存
 */
public class CacheUtil {

    private static CacheUtil mInstance;

    private static Map<String, String> mCache;

    private CacheUtil() {
    }

    public static CacheUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CacheUtil();
        }
        return mInstance;
    }

    public void setValue(String string, String value) {
        if (mCache == null) {
            mCache = new ArrayMap<>();
        }
        mCache.put(string, value);
    }

    public String getValue(String string) {
        if (mCache == null) {
            return "";
        }
        return mCache.get(string);
    }

    public void remove(String string) {
        if (mCache != null) {
            mCache.remove(string);
        }
    }

}
