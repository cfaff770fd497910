package com.landaria.echatsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps objects as JSON in a named shared preferences file. */
public class SaveObjectUtils {
    private final SharedPreferences sp;

    public SaveObjectUtils(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void setObject(String key, Object object) {
        sp.edit().putString(key, JsonUtil.toJSON(object)).commit();
    }

    public <T> T getObject(String key, Class<T> clazz) {
        String json = sp.getString(key, null);
        return json == null ? null : JsonUtil.parseJson(json, clazz);
    }
}
