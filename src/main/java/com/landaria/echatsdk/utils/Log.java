/*
 * Forwards each call to android.util.Log at the matching level under the caller's tag.
 */
package com.landaria.echatsdk.utils;

/** android.util.Log with a Throwable-only form. */
public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, Throwable tr) {
        // String.valueOf turns a null message into "null", but tr itself must not be null because
        // getMessage is called on it.
        android.util.Log.e(tag, String.valueOf(tr.getMessage()), tr);
    }
}
