package com.landaria.echatsdk.utils;

public class TimeUtils {
    public static long getNowMills() {
        return System.currentTimeMillis();
    }
}
