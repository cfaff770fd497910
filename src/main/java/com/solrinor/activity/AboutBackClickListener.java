/*
 * A click only calls the activity's onBackPressed, so closing takes the same path as the system
 * back key.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.view.View;

/** 关于页的返回: 带着名称和备注关闭页面 */
class AboutBackClickListener implements View.OnClickListener {

    private final Activity activity;

    AboutBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
