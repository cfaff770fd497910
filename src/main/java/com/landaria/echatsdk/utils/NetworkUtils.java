/*
 * Reads the active network from ConnectivityManager, reached through the app context from
 * Utils.getApp(). It answers whether that network is connected and what kind it is, mapping mobile
 * subtypes to a rough generation.
 */
package com.landaria.echatsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public enum NetworkType {
        NETWORK_ETHERNET, NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
    }

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives null, and both callers treat null as no
        // network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeInfo();
        // This needs a connected state. getNetworkType checks only isAvailable, so a network that
        // is still connecting gets a type there while this returns false.
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                // Only LTE maps to 4G, and only GPRS, EDGE and CDMA map to 2G. Any other subtype,
                // NETWORK_TYPE_UNKNOWN included, falls to 3G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.NETWORK_4G;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return NetworkType.NETWORK_2G;
                    default:
                        return NetworkType.NETWORK_3G;
                }
            default:
                // Any transport other than ethernet, Wi-Fi or mobile, such as Bluetooth or VPN,
                // reports unknown.
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
