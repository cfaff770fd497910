/*
 * Gives the display's pixel width and height through the static context, which must be set before
 * either call.
 */
package com.solrinor.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具，使用前先设置context
 */
public class MyTool {
	public static Context context;

	public static int getWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
