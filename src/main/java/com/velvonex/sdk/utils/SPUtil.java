/*
 * Wraps Android SharedPreferences so that String, int, long, float and boolean values can be
 * stored and read in named private preference files, with three file names defined as constants.
 * Each write builds an Editor for the file, puts every key with the value at the same index, and
 * commits synchronously. Single-value overloads wrap their arguments in one-element arrays and
 * delegate to the array forms. Read methods load the file's SharedPreferences into a shared static
 * field and return the stored values, or a fixed default for absent keys.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.velvonex.sdk.base.AndroidManager;

/***
 * SharePreferences工具类
 */
public class SPUtil {

    public static final String VELVONEX_FILE = "velvonex_file";
    public static final String VELVONEX_ODER_FILE = "velvonex_oder_file";
    public static final String VELVONEX_PERMISSION_FILE = "velvonex_permission_file";

    /**
     * Holds the preferences of whichever file was read most recently; every read method reassigns
     * it before use, so no read depends on an earlier value.
     */
    private static SharedPreferences sharedPreferences = null;

    private static SharedPreferences getSharedPreferences(String name) {
        // Uses the context held by AndroidManager, so that context must be set before any method
        // here runs. MODE_PRIVATE keeps the file private to this app, and Android caches
        // SharedPreferences per name, so repeated calls for one file get the same instance.
        return AndroidManager.getIns().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(String fileName) {
        // Each call makes a fresh Editor, so puts from separate save calls are never batched into
        // one commit.
        return getSharedPreferences(fileName).edit();
    }

    /**
     * 存入String数组
     */
    public static void saveToSharedPreferences(String[] keys, String[] values, String fileName) {
        // keys and values are paired by index, so values must be at least as long as keys. If it
        // is shorter, values[i] throws ArrayIndexOutOfBoundsException before commit and nothing is
        // saved; extra values are ignored. For keys {"a","b"} and values {"x","y"}, a stores x and
        // b stores y, and a repeated key keeps its later value.
        Editor editor = getEditor(fileName);
        int i = 0;
        for (String key : keys) {
            editor.putString(key, values[i]);
            i++;
        }
        // commit writes to disk on the calling thread and blocks until it finishes; its boolean
        // result is not checked.
        editor.commit();
    }

    public static void saveToSharedPreferences(String key, String value, String fileName) {
        saveToSharedPreferences(new String[]{key}, new String[]{value}, fileName);
    }

    public static void saveToSharedPreferences(String key, String value) {
        // This two-argument form always writes to VELVONEX_FILE.
        saveToSharedPreferences(new String[]{key}, new String[]{value}, VELVONEX_FILE);
    }


    /**
     * 存入int数组
     */
    public static void saveToSharedPreferences(String[] keys, int[] values, String fileName) {
        // Uses the same index pairing and length rule as the String version.
        Editor editor = getEditor(fileName);
        int i = 0;
        for (String key : keys) {
            editor.putInt(key, values[i]);
            i++;
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(String key, int value, String fileName) {
        saveToSharedPreferences(new String[]{key}, new int[]{value}, fileName);
    }

    /**
     * 存入long数组
     */
    public static void saveToSharedPreferences(String[] keys, long[] values, String fileName) {
        // Uses the same index pairing and length rule as the String version.
        Editor editor = getEditor(fileName);
        int i = 0;
        for (String key : keys) {
            editor.putLong(key, values[i]);
            i++;
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(String key, long value, String fileName) {
        saveToSharedPreferences(new String[]{key}, new long[]{value}, fileName);
    }

    /**
     * 存入float数组
     */
    public static void saveToSharedPreferences(String[] keys, float[] values, String fileName) {
        // Uses the same index pairing and length rule as the String version.
        Editor editor = getEditor(fileName);
        int i = 0;
        for (String key : keys) {
            editor.putFloat(key, values[i]);
            i++;
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(String key, float value, String fileName) {
        saveToSharedPreferences(new String[]{key}, new float[]{value}, fileName);
    }


    /**
     * 存入boolean数组
     */
    public static void saveToSharedPreferences(String[] keys, boolean[] values, String fileName) {
        // Uses the same index pairing and length rule as the String version.
        Editor editor = getEditor(fileName);
        int i = 0;
        for (String key : keys) {
            editor.putBoolean(key, values[i]);
            i++;
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(String key, boolean value, String fileName) {
        saveToSharedPreferences(new String[]{key}, new boolean[]{value}, fileName);
    }


    /**
     * 读取sharedPreferences中的string数据
     */
    public static String[] getStringFromSharedPreferences(String[] keys, String fileName) {
        // An absent key reads as an empty string rather than null, so callers cannot tell a
        // missing key from a stored empty value.
        sharedPreferences = getSharedPreferences(fileName);
        String[] values = new String[keys.length];
        int i = 0;
        for (String key : keys) {
            values[i] = sharedPreferences.getString(key, "");
            i++;
        }
        return values;
    }

    public static String getStringFromSharedPreferences(String key, String fileName) {
        sharedPreferences = getSharedPreferences(fileName);
        return sharedPreferences.getString(key, "");
    }

    public static String getStringFromSharedPreferences(String key) {
        sharedPreferences = getSharedPreferences(VELVONEX_FILE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * 读取sharedPreferences中的int数据
     */
    public static int[] getIntFromSharedPreferences(String[] keys, String fileName) {
        sharedPreferences = getSharedPreferences(fileName);
        int[] values = new int[keys.length];
        int i = 0;
        for (String key : keys) {
            // An absent key reads as -1, the same result as a stored -1.
            values[i] = sharedPreferences.getInt(key, -1);
            i++;
        }
        return values;
    }

    public static int getIntFromSharedPreferences(String key, String fileName) {
        sharedPreferences = getSharedPreferences(fileName);
        return sharedPreferences.getInt(key, -1);
    }

    /**
     * 读取sharedPreferences中的long数据
     */
    public static long[] getLongFromSharedPreferences(String[] keys, String fileName) {
        sharedPreferences = getSharedPreferences(fileName);
        long[] values = new long[keys.length];
        int i = 0;
        for (String key : keys) {
            // An absent key reads as -1 in this array form.
            values[i] = sharedPreferences.getLong(key, -1);
            i++;
        }
        return values;
    }

    public static long getLongFromSharedPreferences(String key, String fileName) {
        sharedPreferences = getSharedPreferences(fileName);
        // Unlike the array form, which gives -1, a missing key here reads as 0.
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * 读取sharedPreferences中的float数据
     */
    public static float[] getFloatFromSharedPreferences(String[] keys, String fileName) {
        sharedPreferences = getSharedPreferences(fileName);
        float[] values = new float[keys.length];
        int i = 0;
        for (String key : keys) {
            // An absent key reads as -1f.
            values[i] = sharedPreferences.getFloat(key, -1);
            i++;
        }
        return values;
    }

    public static float getFloatFromSharedPreferences(String key, String fileName) {
        sharedPreferences = getSharedPreferences(fileName);
        return sharedPreferences.getFloat(key, -1);
    }

    /**
     * 读取sharedPreferences中的boolean数据
     */
    public static boolean[] getBooleanFromSharedPreferences(String[] keys, String fileName) {
        sharedPreferences = getSharedPreferences(fileName);

        boolean[] values = new boolean[keys.length];
        int i = 0;
        for (String key : keys) {
            // An absent key reads as false, the same result as a stored false.
            values[i] = sharedPreferences.getBoolean(key, false);
            i++;
        }
        return values;
    }

    public static boolean getBooleanFromSharedPreferences(String key, String fileName) {
        return getBooleanFromSharedPreferences(key, fileName, false);
    }

    /**
     * Lets the caller choose what an absent key returns; the two-argument form passes false.
     */
    public static boolean getBooleanFromSharedPreferences(String key, String fileName, boolean defaultValue) {
        sharedPreferences = getSharedPreferences(fileName);

        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 删除某个key值对应的数据
     *
     * @param key 用来查找数据的key
     */
    public static void removeValueFromSharedPreferences(String key, String fileName) {
        // Removing a key that is not present leaves the file unchanged, but commit still runs
        // synchronously.
        getEditor(fileName).remove(key).commit();
    }

}
