package com.landaria.echatsdk.utils;

public class ConvertUtils {
    /** unit: 1 byte, 1024 KB, 1048576 MB, 1073741824 GB. */
    public static double byte2MemorySize(long byteSize, int unit) {
        return byteSize < 0 ? -1 : (double) byteSize / unit;
    }

    /** The time in the unit (1000: seconds). */
    public static long millis2TimeSpan(long millis, int unit) {
        return millis / unit;
    }
}
