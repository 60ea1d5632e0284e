/*
 * In-memory string cache shared by the whole process. The map is static and created on the first
 * write. Reads before any write return "", while a missing key after that returns null.
 */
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

    /**
     * Lazily creates the single instance on first call; because the map is static, every instance
     * shares the same data anyway.
     */
    public static CacheUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CacheUtil();
        }
        return mInstance;
    }

    public void setValue(String key, String value) {
        if (mCache == null) {
            mCache = new ArrayMap<>();
        }
        mCache.put(key, value);
    }

    public String getValue(String key) {
        if (mCache == null) {
            return "";
        }
        return mCache.get(key);
    }

    public void remove(String key) {
        if (mCache != null) {
            mCache.remove(key);
        }
    }

}
