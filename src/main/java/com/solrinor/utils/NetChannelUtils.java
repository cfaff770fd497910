/*
 * Classifies the device's active connection into one of the int codes declared here and keeps a
 * display label for it in the public static CHANNEL_NAME. getNetChannel asks ConnectivityManager
 * on each call while the cached code holds the -10 sentinel. Once setCURRENT_CHANNEL has stored
 * another value, getNetChannel returns that cached code instead. Both methods write CHANNEL_NAME,
 * so it reflects whichever ran last.
 */
package com.solrinor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型工具类
 */
public class NetChannelUtils {

    // 网络状态
    public static final int NOT_CHANNEL = -2; //当前无网络连接
    public static final int SIM_CHANNEL_UNKNOWN = -1; // 未知网络
    public static final int SIM_CHANNEL_G = 0; // 2G 网络
    public static final int SIM_CHANNEL_E = 1; // 2.75G 网络
    public static final int SIM_CHANNEL_H = 2; // 3.5G 网络
    public static final int SIM_CHANNEL_3G = 3; // 3G 网络
    public static final int WIFI_CHANNEL = 4; // wifi网络
    public static final int SIM_CHANNEL_4G = 5; // 4G 网络

    /**
     * Both methods write this label. The query path sets a finer label (e.g. "2.75G") than the
     * setter's two labels.
     */
    public static String CHANNEL_NAME = ""; // 当前网络名字

    private static final String TAG = NetChannelUtils.class.getSimpleName();

    // 当前网络状态, -10 表示未设置
    private static int CURRENT_CHANNEL = -10;

    /**
     * Any code other than SIM_CHANNEL_G or SIM_CHANNEL_E gets the label "3G or WIFI", including
     * NOT_CHANNEL and SIM_CHANNEL_4G: passing 5 stores 5 and sets that label. Passing -10 puts
     * getNetChannel back into querying mode.
     */
    public static void setCURRENT_CHANNEL(int currentChannel){
        if (SIM_CHANNEL_G == currentChannel || SIM_CHANNEL_E == currentChannel){
            CHANNEL_NAME = "2G";
        } else {
            CHANNEL_NAME = "3G or WIFI";
        }
        CURRENT_CHANNEL = currentChannel;
    }

    public static int getNetChannel(Context mContext) {
        // Only the -10 sentinel triggers a live query. The queried code is returned but not stored
        // into CURRENT_CHANNEL, so each call queries again until the setter runs.
        if (CURRENT_CHANNEL == -10) {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is connected. That case and a
            // disabled background-data setting both yield NOT_CHANNEL below.
            NetworkInfo Info = cm.getActiveNetworkInfo();
            // 无网络
            if (Info == null || !cm.getBackgroundDataSetting()) {
                CHANNEL_NAME="当前无连接网络";
                return NOT_CHANNEL;
            }

            int netType = Info.getType();
            int netSubtype = Info.getSubtype();
            // Wi-Fi is decided by type alone, and for mobile the subtype picks the generation. Any
            // type other than Wi-Fi or mobile, such as Ethernet, ends as SIM_CHANNEL_UNKNOWN.
            if (netType == ConnectivityManager.TYPE_WIFI) {
                CHANNEL_NAME="WIFI";
                return WIFI_CHANNEL;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                if (netSubtype == TelephonyManager.NETWORK_TYPE_GPRS
                        || netSubtype == TelephonyManager.NETWORK_TYPE_CDMA // 电信的2g?
                        || netSubtype == TelephonyManager.NETWORK_TYPE_IDEN) {
                    CHANNEL_NAME = "2G";
                    return SIM_CHANNEL_G;
                } else if (netSubtype == TelephonyManager.NETWORK_TYPE_EDGE
                        || netSubtype == TelephonyManager.NETWORK_TYPE_1xRTT) {
                    CHANNEL_NAME = "2.75G";
                    return SIM_CHANNEL_E;
                } else if (netSubtype == TelephonyManager.NETWORK_TYPE_UMTS) {
                    CHANNEL_NAME = "3G";
                    return SIM_CHANNEL_3G;
                } else if (netSubtype == TelephonyManager.NETWORK_TYPE_HSDPA
                        || netSubtype == TelephonyManager.NETWORK_TYPE_HSUPA
                        || netSubtype == TelephonyManager.NETWORK_TYPE_HSPA
                        || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || netSubtype == TelephonyManager.NETWORK_TYPE_HSPAP
                        || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || netSubtype == TelephonyManager.NETWORK_TYPE_EHRPD) {
                    CHANNEL_NAME = "3.5G";
                    return SIM_CHANNEL_H;
                } else if (netSubtype == TelephonyManager.NETWORK_TYPE_LTE) {	//4G
                    CHANNEL_NAME = "4G";
                    return SIM_CHANNEL_4G;
                } else {
                    // A mobile subtype not listed in the branches above lands here as unknown.
                    CHANNEL_NAME = "未知网络";
                    return SIM_CHANNEL_UNKNOWN;
                }
            } else {
                CHANNEL_NAME = "未知网络";
                return SIM_CHANNEL_UNKNOWN;
            }
        }
        return CURRENT_CHANNEL;

    }




}
