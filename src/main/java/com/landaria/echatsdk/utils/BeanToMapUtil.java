/*
 * Turns an object's instance fields into a name-to-value map by reflection, walking its class and
 * each superclass up to Object.
 */
package com.landaria.echatsdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class BeanToMapUtil {
    /** The bean's non-null fields, its superclasses' included, by name. */
    public static Map<String, Object> convertBean(Object bean) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields are skipped. The subclass is read first, so its field wins over a
                // superclass field with the same name.
                if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(bean);
                // Null fields are left out, so a missing key means the value was null.
                if (value != null) {
                    map.put(field.getName(), value);
                }
            }
        }
        return map;
    }
}
