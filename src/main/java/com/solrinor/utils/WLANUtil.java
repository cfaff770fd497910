/*
 * Reads the name of the Wi-Fi network the device is connected to from the system WifiManager.
 */
package com.solrinor.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前连接的 WiFi 信息
 */
public class WLANUtil {

    /**
     * @return 当前 WiFi 名称（去掉引号），未连接时为 ""
     */
    public static String getInfoName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // The system reports UNKNOWN_SSID when no network is connected or the name is withheld,
        // and this maps to an empty string.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // SSIDs that decode as UTF-8 arrive wrapped in quotes, so "\"Home\"" becomes Home.
        return ssid.replace("\"", "");
    }
}
