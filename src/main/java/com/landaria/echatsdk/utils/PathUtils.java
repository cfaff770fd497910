/*
 * Resolves folder paths from the app context (Utils.getApp()) and android.os.Environment as
 * absolute strings. Every method except getInternalAppDataPath goes through path(), which turns a
 * null File into "".
 */
package com.landaria.echatsdk.utils;

import android.os.Environment;

import java.io.File;

/** The app's and the phone's folders, as paths ("" where there is none). */
public class PathUtils {
    private static String path(File file) {
        return file == null ? "" : file.getAbsolutePath();
    }

    public static String getInternalAppDataPath() {
        // This is read straight from ApplicationInfo and does not go through path(), so it is not
        // turned into "".
        return Utils.getApp().getApplicationInfo().dataDir;
    }

    public static String getInternalAppFilesPath() {
        return path(Utils.getApp().getFilesDir());
    }

    public static String getInternalAppCachePath() {
        return path(Utils.getApp().getCacheDir());
    }

    public static String getExternalStoragePath() {
        return path(Environment.getExternalStorageDirectory());
    }

    public static String getExternalDownloadsPath() {
        return path(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    public static String getExternalPicturesPath() {
        return path(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    public static String getExternalAppDataPath() {
        File dir = Utils.getApp().getExternalFilesDir(null);
        // getExternalFilesDir(null) is the app's files folder on external storage, and its parent
        // is the app's own folder there. It is null when that storage is unavailable, which gives
        // "".
        return dir == null ? "" : path(dir.getParentFile());
    }

    public static String getExternalAppDownloadPath() {
        // getExternalFilesDir creates the folder when it does not exist yet.
        return path(Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
    }

    public static String getExternalAppPicturesPath() {
        return path(Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }
}
