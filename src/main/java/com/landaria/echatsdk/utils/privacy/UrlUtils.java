/*
 * Adds query parameters with Android's Uri builder, which encodes keys and values and keeps the
 * parameters already present; a key that already exists is added again, so p?a=1 with a=2 gives
 * p?a=1&a=2.
 */
package com.landaria.echatsdk.utils.privacy;

import android.net.Uri;

import java.util.Map;

public class UrlUtils {
    public static String appendParam(String url, String key, String value) {
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    public static String appendParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }
}
