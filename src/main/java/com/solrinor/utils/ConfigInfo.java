/*
 * Holds app-wide settings as public static fields that other code reads and assigns directly. The
 * storage paths are built once, when the class loads, under a single folder on external storage.
 */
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
    /** 刚添加了设备 (BindSucceedActivity) */
    public static boolean isAddDevice = false;
    /** 渠道, 与 "solrinor" 比较 */
    public static String CHANNEL_EASYMATE = "solrinor";
    public static String CHANNEL_UVRM2M = "";
    public static String cp_version = "2.0";
    /**
     * The folders below all extend this root and end with a separator, so file names can be
     * appended directly.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory() + File.separator + "Solrinor" + File.separator;
    public static String ScreenShotPath = ROOT + "ScreenShot" + File.separator;
    public static String IMGPATH = ROOT + "img" + File.separator;
    public static String pushNotificationRingPath = ROOT + "ring" + File.separator;
    /** 设备图片服务器地址前缀 (设备没有 imgServer 时用) */
    public static String TP_prefix = System.getProperty("solrinor.img.root", "https://img.vendor.example/");

    /** 当前视频连接方式, 同 ServerInfoBean.dowhat */
    public static int Media_Link_Type = 0;
    /** 视频连接无数据的超时(毫秒), 也是 socket 读超时 */
    public static int Media_Link_Timeout_time = 20000;
    /** 0 实时视频, 1 回放 */
    public static int VIDEO_TYPE = 0;
    public static boolean isSupportOpengl20 = false;
    public static boolean isShowVideoInfo = false;
    public static boolean isShowParametersInfo = false;
    /** 对讲时是否同时听声音 */
    public static boolean isBothWayCall = false;
    public static boolean isVideoWall = false;
    /** 报警录像下载的连接: 目标地址、端口, true 为 TCP */
    public static String Aim_ip_d = "";
    /**
     * The port stays 0 until it is set.
     */
    public static int Aim_port_d;
    public static boolean USE_TCP_UDP_d = true;

    public static String getInfoName(Context context) {
        // This delegates to WLANUtil.
        return WLANUtil.getInfoName(context);
    }

    public static String packageName(Context context) {
        return context.getPackageName();
    }
}
