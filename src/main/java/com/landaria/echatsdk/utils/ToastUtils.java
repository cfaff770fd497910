package com.landaria.echatsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts on the main thread; the Safe forms may be called from any thread. */
public class ToastUtils {
    private static void show(final CharSequence text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Utils.getApp(), text, duration).show();
            }
        });
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showShortSafe(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongSafe(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }
}
