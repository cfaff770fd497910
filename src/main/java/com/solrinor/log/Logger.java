/*
 * Static helpers that pass a tag and a message or exception to Log's e and i methods.
 */
package com.solrinor.log;

/**
 * 带标签的日志, 写入 Log
 */
public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, Object msg) {
        Log.i(tag, msg);
    }

    public static void printException(String tag, Exception e) {
        Log.e(tag, e);
    }
}
