/*
 * Switches a button's clickability together with its background drawable and text colour from app
 * resources.
 */
package com.solrinor.utils;

import android.content.Context;
import android.widget.Button;

import com.solrinor.activity.R;

public class ViewDataUtils {

    /**
     * 设置按钮是否可点击，并切换对应的背景
     */
    public static void setButtonClickableStyle(Context context, Button button, boolean clickable) {
        // Only clickability changes; the enabled state and any listeners stay as they were.
        button.setClickable(clickable);
        button.setBackgroundResource(clickable ? R.drawable.btn_clickable : R.drawable.btn_unclickable);
        button.setTextColor(context.getResources().getColor(clickable ? R.color.btn_text_clickable : R.color.btn_text_unclickable));
    }
}
