package com.landaria.echatsdk.utils;

import android.os.Environment;

public class SDCardUtils {
    public static boolean isSDCardEnableByEnvironment() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
