package com.solrinor.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 点设备列表的一行: 在线的设备打开实时视频, 离线的只提示
 */
class DeviceItemClickListener implements AdapterView.OnItemClickListener {

    private final DeviceListActivity activity;

    DeviceItemClickListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> m = DeviceListActivity.deviceData.get(position);
        // String.valueOf makes both a String "1" and an Integer 1 match, while a missing status
        // becomes "null" and counts as offline.
        if ("1".equals(String.valueOf(m.get("status")))) {
            activity.openControlActivity(m, position);
        } else {
            activity.showAlert(activity.devOfflineText, R.drawable.error, 2000, 1);
        }
    }
}
