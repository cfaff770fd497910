/*
 * Wraps a private SharedPreferences file named config behind static getters and setters for
 * strings, ints and booleans. init must run first, since every other method uses the static field
 * it sets.
 */
package com.solrinor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存配置 (SharedPreferences), 应用启动时 init
 */
public class SpUtil {

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * 没有时返回 ""
     */
    public static String getShareData(String key) {
        // A key stored under another type makes getString throw ClassCastException rather than
        // return the default.
        return sp.getString(key, "");
    }

    public static void putShareData(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later get sees
        // the value immediately.
        sp.edit().putString(key, value).apply();
    }

    public static int getIntShareData(String key) {
        // A missing key and a stored 0 both give 0.
        return sp.getInt(key, 0);
    }

    public static void putIntShareData(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static boolean getBooleanShareData(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void putBooleanShareData(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
