/*
 * Places a coloured view as tall as the status bar at the top of the window's decor view. It
 * starts hidden; setStatusBarTintEnabled shows or hides it, and setStatusBarTintResource sets its
 * background.
 */
package com.solrinor.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏时在窗口顶部垫一个状态栏高度的色块，颜色可设置
 */
public class SystemBarTintManager {
    private final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height comes from the system status_bar_height dimension; if that is not found the
        // view has height 0 and draws nothing even when enabled.
        int height = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
        mStatusBarTintView = new View(activity);
        mStatusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        mStatusBarTintView.setVisibility(View.GONE);
        // The decor view is a FrameLayout, so the top gravity in the layout params pins the view
        // above the content.
        decorView.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        mStatusBarTintView.setBackgroundResource(res);
    }
}
