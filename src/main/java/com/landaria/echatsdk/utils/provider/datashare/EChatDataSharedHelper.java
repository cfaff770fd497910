/*
 * Each value is one key in a private preferences file, which is fetched from the app context on
 * every call. Writes use apply, so a later read in this process sees them at once while the disk
 * write happens afterwards.
 */
package com.landaria.echatsdk.utils.provider.datashare;

import android.content.Context;
import android.content.SharedPreferences;

import com.landaria.echatsdk.utils.EChatConstants;
import com.landaria.echatsdk.utils.Utils;

/**
 * Values shared with the chat's process. The chat runs in the app's own process here, so they are
 * the preferences "EChatShared".
 */
public class EChatDataSharedHelper {
    private static SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences("EChatShared", Context.MODE_PRIVATE);
    }

    public static void setAppId(String appId) {
        sp().edit().putString("app_id", appId).apply();
    }

    public static void setAppSecret(String appSecret) {
        sp().edit().putString("app_secret", appSecret).apply();
    }

    public static void saveUploadFileSize(Long size) {
        // A null size is stored as 0, not as the default; getUploadSize uses the default only when
        // nothing was saved.
        sp().edit().putLong("upload_size", size == null ? 0L : size).apply();
    }

    public static Long getUploadSize() {
        return sp().getLong("upload_size", EChatConstants.DEFAULT_UPLOAD_SIZE);
    }

    public static void saveUploadFileType(String type) {
        sp().edit().putString("upload_file_type", type).apply();
    }

    public static String getUploadFileType() {
        return sp().getString("upload_file_type", "");
    }

    public static void saveUploadServices(String json) {
        sp().edit().putString("upload_services", json).apply();
    }

    public static String getUploadServices() {
        return sp().getString("upload_services", "");
    }

    /** The unread count kept under the key (null: the visitor without VIP id). */
    public static void saveUnReadCount(String key, long count) {
        // The key is joined as text, so a null key is kept under unread_null.
        sp().edit().putLong("unread_" + key, count).apply();
    }

    public static Long getUnReadCount(String key) {
        return sp().getLong("unread_" + key, 0L);
    }

    public static void clearAll() {
        // Removes every key here, app id and secret included, so the upload size falls back to its
        // default.
        sp().edit().clear().apply();
    }
}
