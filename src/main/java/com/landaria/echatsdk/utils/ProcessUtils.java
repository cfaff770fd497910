package com.landaria.echatsdk.utils;

public class ProcessUtils {
    /** Whether this is the app's main process (named as its package). */
    public static boolean isMainProcess() {
        return Utils.getApp().getPackageName().equals(EChatUtils.getProcessName(Utils.getApp()));
    }
}
