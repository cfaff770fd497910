/*
 * Subclass with no changes, so the left title area acts exactly as the add-device button.
 */
package com.solrinor.activity;

/**
 * 设备列表页标题栏左边: 同添加设备按钮
 */
class LeftLayoutClickListener extends AddDeviceButtonListener {

    LeftLayoutClickListener(DeviceListActivity activity) {
        super(activity);
    }
}
