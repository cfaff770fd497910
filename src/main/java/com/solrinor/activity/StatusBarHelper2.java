/*
 * Static status-bar tint state. attach records the newest activity and disables tint, the enable
 * calls switch tint on, and a resource call then colors that activity's status bar. The alias
 * methods forward to these calls.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * 旧版页面的状态栏着色: 作用于正在创建的 activity.base.BaseActivity 的窗口 (它的 tintManager 也是这个类)
 */
public class StatusBarHelper2 {

    /**
     * Weak reference, so the helper does not keep a finished activity alive.
     */
    private static WeakReference<Activity> current = new WeakReference<Activity>(null);
    private static boolean enabled;

    public static void attach(Activity activity) {
        current = new WeakReference<Activity>(activity);
        enabled = false;
    }

    public static void setStatusBarTintEnabled(boolean enabled) {
        StatusBarHelper2.enabled = enabled;
    }

    public static void setTintEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }

    public static void setStatusBarTintResource(int colorRes) {
        Activity activity = current.get();
        // Does nothing unless tint was enabled after the last attach, once the activity is gone,
        // or below API 21.
        if (enabled && activity != null && Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    public static void setTintResource(int colorRes) {
        setStatusBarTintResource(colorRes);
    }

    public static void setTintColorResource(int colorRes) {
        setStatusBarTintResource(colorRes);
    }
}
