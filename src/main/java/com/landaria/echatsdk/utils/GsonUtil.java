package com.landaria.echatsdk.utils;

import com.google.gson.Gson;

/** JSON of the models, by Gson. */
public class GsonUtil {
    /**
     * Gson instances can be shared between threads, so one instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        // A null json gives null, and malformed text throws Gson's JsonSyntaxException.
        return GSON.fromJson(json, clazz);
    }
}
