/*
 * Writes go both to a concurrent in-memory map and to the preferences. Reads try the map first and
 * otherwise the preferences, so values written in an earlier run are still found, though reading
 * them does not copy them into the map.
 */
package com.landaria.echatsdk.utils.privacy;

import com.landaria.echatsdk.utils.SPUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Values kept in memory and in the preferences "EChatCache". */
public class CacheDoubleStaticUtils {
    private static final Map<String, String> MEMORY = new ConcurrentHashMap<>();

    public static void put(String key, String value) {
        MEMORY.put(key, value);
        SPUtils.getInstance("EChatCache").put(key, value, true);
    }

    public static String getString(String key, String defaultValue) {
        String value = MEMORY.get(key);
        return value != null ? value : SPUtils.getInstance("EChatCache").getString(key, defaultValue);
    }
}
