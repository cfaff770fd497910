/*
 * Reads the device's maker and build facts from android.os.Build.
 */
package com.landaria.echatsdk.utils;

import android.os.Build;

public class RomUtils {
    public static boolean isHuawei() {
        // Manufacturer and brand are each compared without regard to case, so a match in either
        // field alone gives true.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND);
    }

    public static RomInfo getRomInfo() {
        RomInfo info = new RomInfo();
        info.name = Build.MANUFACTURER;
        // name holds the raw manufacturer string. version falls back to "" when the incremental
        // build string is null.
        info.version = Build.VERSION.INCREMENTAL == null ? "" : Build.VERSION.INCREMENTAL;
        return info;
    }

    public static class RomInfo {
        private String name;
        private String version;

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }
}
