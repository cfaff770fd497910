/*
 * Delegates each click to toggleListMode; RightLayoutClickListener inherits this, so both
 * title-bar targets act alike.
 */
package com.solrinor.activity;

import android.view.View;

/**
 * 设备列表页标题栏右边的按钮: 在列表和缩略图之间切换
 */
class RightButtonClickListener implements View.OnClickListener {

    private final DeviceListActivity activity;

    RightButtonClickListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleListMode();
    }
}
