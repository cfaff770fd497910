/*
 * Closes the given activity when the back view is clicked.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.view.View;

/** 返回: 关闭页面 */
class UserListBackClickListener implements View.OnClickListener {

    private final Activity activity;

    UserListBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
