/*
 * A click is handed to DeviceListActivity.onAddDeviceClick, which does all of the work; the
 * listener keeps only the activity.
 */
package com.solrinor.activity;

import android.view.View;

/**
 * 添加设备按钮: 添加设备 (打开添加设备的第一步, 连着设备热点时直接绑定)
 */
class AddDeviceButtonListener implements View.OnClickListener {

    private final DeviceListActivity activity;

    AddDeviceButtonListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onAddDeviceClick();
    }
}
