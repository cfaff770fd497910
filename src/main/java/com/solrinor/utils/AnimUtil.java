/*
 * Builds a layout animation that slides list rows in one after another.
 */
package com.solrinor.utils;

import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * 列表动画: 各行依次从左侧滑入
 */
public class AnimUtil {

    public static LayoutAnimationController getFromLeftAnimationController() {
        // Each row starts one full width of itself to the left (-1 relative to self) and ends in
        // place, with no vertical movement.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        // Each row starts 0.2 of the 300 ms duration after the one before, so rows are 60 ms
        // apart, top row first.
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.2f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }
}
