package com.solrinor.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 *@Description: 用于 json 的序列化和反序列化
 * 使用 google 的 Gson 进行反序列化
 */
public class JsonUtils {

    /**
     * One shared Gson instance; Gson is thread-safe, so every call reuses it.
     */
    private static Gson gson;

    static {
        gson = new Gson();
    }

    /**
     * 将 json 串转换为对象模型
     * @param json json字符串  {"name":"Jim", "age": 12}
     * @param T   模型类的类型
     * @return  返回对应的模型类型
     */
    public static <T> T object( String json, Class<T> T) {
        // Returns null when parsing throws, so callers must handle null.
        try {
            T object = gson.fromJson(json, T);
            return object;
        } catch ( Exception e) {
            TLog.e("Gson解析异常");
        }
        return null;
    }

    public static <T> T object(String json, Type type) {
        try {
            T object = gson.fromJson(json, type);
            return object;
        } catch (Exception e) {
            TLog.e( "Gson解析异常");
        }
         return null;
    }

    /**
     * 将对象转为json串
     * @param obj 对象
     */
    public static String toJson(Object obj) {
        // Returns an empty string when serialization throws.
        try {
            String json = gson.toJson(obj);
            return json;
        } catch (Exception e) {
            TLog.e("Gson解析异常");
        }
        return "";
    }
}
