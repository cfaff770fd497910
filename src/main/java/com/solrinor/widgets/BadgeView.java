/*
 * A small text label laid over another view. setTargetView puts it into the target's FrameLayout
 * parent, or first swaps the target for a new FrameLayout that holds it, so the badge stacks on
 * top. setBadgeGravity and setBadgeMargin then edit the FrameLayout.LayoutParams set in the
 * constructor, which is why they can cast to that type.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: 叠在目标控件上的小圆角数字
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setTextSize(12);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    /** 放到目标控件所在的FrameLayout里; 目标不在FrameLayout里时先用一个FrameLayout包住它 */
    public void setTargetView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (!(parent instanceof FrameLayout)) {
            FrameLayout frame = new FrameLayout(getContext());
            // Index and layout params are read before removal so the wrapper takes the target's
            // exact place and size in the old parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, params);
            // The target fills the wrapper, so the wrapper is as large as the target was.
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent = frame;
        }
        // Added last, the badge draws above the target.
        parent.addView(this);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** radius 为dp */
    public void setBackground(int radius, int color) {
        GradientDrawable background = new GradientDrawable();
        // Radius in dp is converted to pixels, e.g. 8 dp at density 2 gives 16 px.
        background.setCornerRadius(radius * getResources().getDisplayMetrics().density);
        background.setColor(color);
        // Calls the platform setBackground(Drawable) overload, not this method.
        setBackground(background);
    }

    /** 边距为像素 */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(left, top, right, bottom);
        setLayoutParams(params);
    }
}
