package com.solrinor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.widget.TextView;

/**
 * 调试标记: a debuggable build shows the tab titles in red, so it is not taken for a release.
 */
public class DebugUtil {

    public static void setTextViewColor(Context context, TextView textView) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            textView.setTextColor(Color.RED);
        }
    }
}
