/*
 * Base class for models that turn themselves into JSON and back through GsonUtil; parseObject
 * returns null for a null or empty string instead of parsing it.
 */
package com.landaria.echatsdk.model;

import android.text.TextUtils;

import com.landaria.echatsdk.utils.GsonUtil;

import java.io.Serializable;

public class Model implements Serializable {
    public String toJSONString() {
        return GsonUtil.toJson(this);
    }

    public static <T extends Model> T parseObject(String jsonStr, Class<T> clazz) {
        return TextUtils.isEmpty(jsonStr) ? null : GsonUtil.parseJson(jsonStr, clazz);
    }
}
