package com.solrinor.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 字体大小适配: a size in sp, meant for a screen 360dp wide, scaled to this screen's width.
 */
public class FontSize {
    private static final float DESIGN_WIDTH_DP = 360f;

    public static float getFontSize(Context context, int size) {
        Configuration config = context.getResources().getConfiguration();
        if (config.screenWidthDp <= 0) {
            return size;
        }
        return size * config.screenWidthDp / DESIGN_WIDTH_DP;
    }
}
