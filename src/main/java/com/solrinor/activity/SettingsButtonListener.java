/*
 * Row click handler fixed to one position; it opens device info for that index of the static
 * deviceData, through the adapter's context.
 */
package com.solrinor.activity;

import android.view.View;

/**
 * 设备行的"设置"按钮: 打开设备信息页
 */
class SettingsButtonListener implements View.OnClickListener {

    private final DeviceListActivity.DeviceAdapter adapter;
    /**
     * Read at click time, so deviceData must still match the row order when the click happens.
     */
    private final int position;

    SettingsButtonListener(DeviceListActivity.DeviceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((DeviceListActivity) adapter.context).openDeviceInfo(DeviceListActivity.deviceData.get(position), position);
    }
}
