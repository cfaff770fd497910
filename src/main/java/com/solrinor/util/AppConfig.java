package com.solrinor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.utils.ConfigInfo;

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
    /** 旧版页面之间带的状态: 已登录, 公共帐号, 有新公告 */
    public static boolean isLogin = false;
    public static boolean isPublicAccount = false;
    public static boolean isNewNotice = false;
    /** 设为 true 时旧版页面回到前台即关闭 */
    public static boolean finishAll = false;
    /** 消息免打扰 ("true" 时夜间 23 点到 7 点不提醒) 的键 */
    public static final String noDisturbKey = "no_disturb";
    /** 设为 true 时旧版设备列表回到前台即重取列表 */
    public static boolean needRefresh = false;
    /** 为 true 时旧版设备列表不载入缩略图 */
    public static boolean imageLoadPaused = false;
    /** 设备截图的目录 (文件名为 sid.jpg) */
    public static String snapshotPath = ConfigInfo.IMGPATH;

    /** 手机标识 (登录时存下的, 没有时为设备 id) */
    public static String getMacAddress(Context context) {
        return UserInfoBean.getInstance().getMacAddress();
    }

    /** 手机当前连着的 WiFi 名 (不带引号), 没有时为 "" */
    public static String getWifiName(Context context) {
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    /** 应用的发行渠道 (清单中 UMENG_CHANNEL 的值), 没有时为 "" */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
