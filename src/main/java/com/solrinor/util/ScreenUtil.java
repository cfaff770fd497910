/*
 * Measures the screen through a static context that callers must assign before getScreenWidth or
 * getScreenHeight, and scales text sizes by screen width.
 */
package com.solrinor.util;

import android.content.Context;

/**
 * 按屏幕宽度缩放字号: 以 720 像素宽为准
 */
public class ScreenUtil {

    /** getScreenWidth / getScreenHeight 量的是它的屏幕 */
    public static Context context;

    public static int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float scaleTextSize(Context context, int size) {
        // Sizes scale against a 720-pixel-wide screen and are divided by scaledDensity to give sp,
        // so width 1080 with scaledDensity 3 turns size 30 into 30*1.5/3 = 15.
        float scale = context.getResources().getDisplayMetrics().widthPixels / 720f;
        return size * scale / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
