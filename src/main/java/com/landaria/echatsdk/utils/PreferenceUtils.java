/*
 * Reads and writes single values in a private SharedPreferences file, fetched again from the app
 * context on every call.
 */
package com.landaria.echatsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's settings in the shared preferences "EChatConfig". */
public class PreferenceUtils {
    private static SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences("EChatConfig", Context.MODE_PRIVATE);
    }

    public static void putLong(String key, long value) {
        // apply() writes to disk in the background. The new value is visible to getters in this
        // process at once.
        sp().edit().putLong(key, value).apply();
    }

    public static Long getLong(String key, long defValue) {
        // The result is boxed to Long but is never null. Reading a key stored with another type
        // throws ClassCastException.
        return sp().getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }
}
