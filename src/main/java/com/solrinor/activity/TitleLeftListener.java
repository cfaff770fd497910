/*
 * Reacts to a tap on the left of the title bar exactly as AddDeviceButtonListener does, adding
 * nothing.
 */
package com.solrinor.activity;

/**
 * 添加设备页标题栏左边: 同添加设备按钮
 */
class TitleLeftListener extends AddDeviceButtonListener {

    TitleLeftListener(DeviceListActivity activity) {
        super(activity);
    }
}
