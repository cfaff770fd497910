/*
 * Forwards info and error messages to the app's Log under the fixed tag TLog.
 */
package com.solrinor.utils;

import com.solrinor.log.Log;

/**
 * 调试日志
 */
public class TLog {

    private static final String TAG = "TLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
