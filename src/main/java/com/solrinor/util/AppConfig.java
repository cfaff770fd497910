package com.solrinor.util;

/**
 * 应用设置的键名
 */
public class AppConfig {
    /** 用户设置信息的 SharedPreferences 文件名 */
    public static final String SETTINGS_PREFS_NAME = "settings";
    /** 报警提示音设置的键 (后接用户 id) */
    public static final String ALARM_SOUND_KEY = "alarm_sound_";
    /** 云端地址, 旧版页面把它随结果带回 */
    public static String serverIp = "";
    /** 设备图片的地址前缀 */
    public static String imageBaseUrl = "";
}
