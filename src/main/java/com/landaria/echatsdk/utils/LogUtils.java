/*
 * These are the SDK's logging helpers. The untagged methods log under TAG, the Tag methods log
 * under the caller's tag, and file() logs at info level and also writes to a per-day text file in
 * the app's files folder. Every method builds its message with join().
 */
package com.landaria.echatsdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: each call's parts are joined with spaces and go to android.util.Log under the tag
 * ("EChat" when none); file() also appends the line to the day's log file.
 */
public class LogUtils {
    private static final String TAG = "EChat";

    private static String join(Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object o : contents) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A Throwable is expanded to its full stack trace, and null becomes "null". For
            // example, ("a", 1, null) gives "a 1 null".
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }

    public static void i(Object... contents) {
        // Called with no arguments, it logs an empty message, since join returns "".
        Log.i(TAG, join(contents));
    }

    public static void w(Object... contents) {
        Log.w(TAG, join(contents));
    }

    public static void e(Object... contents) {
        Log.e(TAG, join(contents));
    }

    public static void dTag(String tag, Object... contents) {
        Log.d(tag, join(contents));
    }

    public static void iTag(String tag, Object... contents) {
        Log.i(tag, join(contents));
    }

    public static void wTag(String tag, Object... contents) {
        Log.w(tag, join(contents));
    }

    public static void eTag(String tag, Object... contents) {
        Log.e(tag, join(contents));
    }

    public static void json(String tag, String json) {
        // The JSON text is logged unchanged at debug level and is not reformatted.
        Log.d(tag, json);
    }

    public static String getPrint2FilePath() {
        return PathUtils.getInternalAppFilesPath() + File.separator + "EChat" + File.separator + "log" + File.separator;
    }

    public static void file(String tag, Object... contents) {
        String line = join(contents);
        Log.i(tag, line);
        File dir = new File(getPrint2FilePath());
        // If the folder cannot be made, the line is still in logcat; only the file write is
        // skipped.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // Locale.US keeps the digits in the file name the same whatever the user's language. The
        // date uses the device's default time zone.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The true flag opens the file in append mode. Each call opens and closes the file, so one
        // day's lines pile up in a single file.
        try (FileWriter writer = new FileWriter(new File(dir, "echat_" + day + ".txt"), true)) {
            writer.write(tag + ": " + line + "\n");
        } catch (Exception e) {
            // Write failures are only logged and never reach the caller.
            Log.e(TAG, "log file", e);
        }
    }
}
