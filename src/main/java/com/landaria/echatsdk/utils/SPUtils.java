package com.landaria.echatsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** A named shared preferences file. */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        put(key, value, false);
    }

    public void put(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = sp.edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
