/*
 * Wraps Gson and org.json to convert between JSON text, beans, maps and lists. Most methods use
 * the shared gson, which writes whole-number Doubles as integers and keeps null fields; toJSON and
 * getBeanMapList use a default Gson instead. Parsing methods generally log and return null on bad
 * input, but getBeanList and getBeanMapList let Gson's exceptions reach the caller, and
 * fromJson(String) returns an empty JSONObject.
 */
package com.landaria.echatsdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "EChat_JSONUtils";

    /**
     * Shared, configured instance; serializeNulls makes null fields appear as "key": null instead
     * of being dropped.
     */
    public static final Gson gson = new GsonBuilder().registerTypeAdapter(
            Double.class,
            new JsonSerializer<Double>() {
                public JsonElement serialize(
                        Double src,
                        Type typeOfSrc,
                        JsonSerializationContext context) {
                    // A Double equal to its long value is written as a long, so 3.0 becomes 3
                    // while 3.5 stays 3.5; NaN fails the test, since its long value is 0, and
                    // stays a Double.
                    if (src == src.longValue()) {
                        return new JsonPrimitive(src.longValue());
                    }
                    return new JsonPrimitive(src);
                }
            }).serializeNulls().create();

    /**
     * Uses a fresh default Gson, not the shared one, so nulls are omitted and whole doubles keep
     * their decimal form, e.g. 3.0 stays 3.0.
     */
    public static String toJSON(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Parses with the shared gson; malformed JSON or a type mismatch is logged and yields null.
     */
    public static <T> T parseJson(String string, Class<T> cls) {
        try {
            return gson.fromJson(string, cls);
        } catch (Exception e) {
            LogUtils.eTag("EChat_JSONUtils", e);
        }
        return null;
    }


    /**
     * Type overload for generic targets such as a TypeToken type, with the same null-on-failure
     * rule.
     */
    public static <T> T parseJson(String string, Type typeOfT) {
        try {
            return gson.fromJson(string, typeOfT);
        } catch (Exception e) {
            LogUtils.eTag("EChat_JSONUtils", e);
        }
        return null;
    }

    /**
     * 描述：将json字符转成对象的List
     *
     * @param json  json字符
     * @param clazz 数据类
     * @param <T>   数据类
     * @return 对象List
     */
    public static <T> List<T> getBeanList(String json, Class<T> clazz) {
        // Builds List<clazz> at runtime so the elements are typed beans rather than maps; parse
        // errors are not caught here.
        List<T> beans = gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        return beans;
    }

    /**
     * 描述：将json字符转成Map的List
     *
     * @param json  json字符
     * @return Map的List
     */
    public static List<Map<String, Object>> getBeanMapList(String json) {
        // Uses a default Gson, so numbers inside the maps come back as Double, e.g. 5 becomes 5.0;
        // parse errors propagate.
        List<Map<String, Object>> beans = new Gson().fromJson(json,
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        return beans;
    }

    /**
     * 描述：将 JSON 字符串变成JSON对象
     *
     * @param jsonStr JSON格式字符串
     * @return JSON对象
     */
    public static JSONObject fromJson(String jsonStr) {
        // Malformed text is logged and replaced by an empty JSONObject, so callers never get null
        // but cannot tell bad input from "{}".
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            LogUtils.eTag("EChat_JSONUtils", e);
            return new JSONObject();
        }
    }

    /**
     * 描述：Map转换JavaBean
     *
     * @param map  Map
     * @param cls  JavaBean
     * @param <T>  JavaBean
     * @return JavaBean
     */
    public static <T> T toBean(Map map, Class<T> cls) {
        // Converts through a JSON round trip with the shared gson, so whole-number Double values
        // in the map are written as integers before binding; only the parse step is guarded.
        String t_Json = gson.toJson(map);
        try {
            return gson.fromJson(t_Json, cls);
        } catch (Exception e) {
            LogUtils.eTag("EChat_JSONUtils", e);
        }
        return null;
    }


    /**
     * 描述：JSON文本转换JavaBean
     *
     * @param json JSON文本
     * @param cls  JavaBean
     * @param <T>  JavaBean
     * @return JavaBean
     */
    public static <T> T toBean(String json, Class<T> cls) {
        return toBean(json, cls, true);
    }

    /**
     * Passing message as false suppresses the error log for inputs expected to fail; the result is
     * null either way.
     */
    public static <T> T toBean(String json, Class<T> cls, boolean message) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            if (message)
                LogUtils.eTag("EChat_JSONUtils", e, json);
        }
        return null;
    }

    /**
     * Untyped Type overload; the caller casts the result.
     */
    public static Object toBean(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            LogUtils.eTag("EChat_JSONUtils", e);
        }
        return null;
    }

    /**
     * 描述：JSON对象转换Map
     *
     * @param json JSON对象
     * @return Map
     */
    @SuppressWarnings("JavaDoc")
    public static Map<String, String> toMap(JSONObject json) {
        // Each value is read with getString, which coerces non-string values to text, so 5 becomes
        // "5" and a nested object becomes its JSON text.
        Map<String, String> value = new HashMap<>();
        Iterator<String> it = json.keys();
        String v = null;
        while (it.hasNext()) {
            String k = it.next();
            try {
                v = json.getString(k);
            } catch (JSONException e) {
                LogUtils.eTag("EChat_JSONUtils", e);
            }
            value.put(k, v);
        }
        return value;
    }
}
