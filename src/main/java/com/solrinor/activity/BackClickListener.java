package com.solrinor.activity;

import android.view.View;

/**
 * 标题栏的返回: 同返回键, 把改过的设置带回
 */
class BackClickListener implements View.OnClickListener {

    private final DeviceInfoActivity_2 activity;

    BackClickListener(DeviceInfoActivity_2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
