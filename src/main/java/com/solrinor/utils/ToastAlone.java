/*
 * Keeps at most one toast on screen. Each call posts to the main thread, cancels the previous
 * toast and shows a new one. The public overloads differ only in gravity and duration:
 * showBigToast centres the toast and the others place it at the bottom.
 */
package com.solrinor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 只显示一个Toast, 新的替换旧的; 可在任何线程调用
 */
public class ToastAlone {

    /**
     * Read and written only inside the posted runnables, so every access happens on the main
     * thread.
     */
    private static Toast toast;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showBigToast(Activity activity, String msg) {
        showToast(activity, Gravity.CENTER, msg, Toast.LENGTH_SHORT);
    }

    public static void showBigToast(Activity activity, int resId) {
        showBigToast(activity, activity.getString(resId));
    }

    public static void showBigToast(Activity activity, int gravity, String msg, int duration) {
        showToast(activity, gravity, msg, duration);
    }

    public static void showToastShort(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        showToast(context, Gravity.BOTTOM, msg, duration);
    }

    private static void showToast(Context context, int gravity, String msg, int duration) {
        // The application context keeps the static toast from referencing the caller's activity
        // after that activity is gone.
        final Context appContext = context.getApplicationContext();
        handler.post(() -> {
            // Cancelling first makes the new message replace the old one instead of waiting behind
            // it.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(appContext, msg, duration);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        });
    }
}
