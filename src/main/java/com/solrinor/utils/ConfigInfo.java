package com.solrinor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 全局配置
 */
public class ConfigInfo {

    /** 产品代码, MainActivity 按语言设置 */
    public static String pcode = "solrinor";
    public static boolean isLogin = false;
    public static boolean isPublicAccount = false;
    public static boolean isPlayTipVoice = true;
    /** 渠道, 与 "solrinor" 比较 */
    public static String CHANNEL_EASYMATE = "solrinor";
    public static String CHANNEL_UVRM2M = "";
    public static String cp_version = "2.0";
    private static final String ROOT = Environment.getExternalStorageDirectory() + File.separator + "Solrinor" + File.separator;
    public static String ScreenShotPath = ROOT + "ScreenShot" + File.separator;
    public static String IMGPATH = ROOT + "img" + File.separator;
    public static String pushNotificationRingPath = ROOT + "ring" + File.separator;

    public static String packageName(Context context) {
        return context.getPackageName();
    }
}
