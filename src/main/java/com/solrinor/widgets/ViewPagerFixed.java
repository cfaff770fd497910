/*
 * Both touch entry points wrap the parent's handling in the same try/catch. A caught
 * IllegalArgumentException becomes false, which means the event was not handled (onTouchEvent) or
 * not intercepted (onInterceptTouchEvent), and the gesture goes on without a crash.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览的ViewPager: 多指缩放时ViewPager可能抛出的 IllegalArgumentException (pointerIndex out of range) 被忽略
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
