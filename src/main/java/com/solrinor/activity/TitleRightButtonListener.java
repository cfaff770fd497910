/*
 * Refreshes the device list on click: it shows the refresh spinner, then calls onHeaderRefresh
 * with a null view.
 */
package com.solrinor.activity;

import android.view.View;

/**
 * 添加设备页标题栏右边的按钮: 转圈并从第一页重取设备列表
 */
class TitleRightButtonListener implements View.OnClickListener {

    private final DeviceListActivity activity;

    TitleRightButtonListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshProgress.setVisibility(View.VISIBLE);
        activity.onHeaderRefresh(null);
    }
}
