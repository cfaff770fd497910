/*
 * Handles the record button on a device row: it remembers the row in selectedIndex, then posts the
 * device serial to the playBack path, so the activity's handler gets VIDEO_DAYS on OK or
 * VIDEO_DAYS_FAILED otherwise.
 */
package com.solrinor.activity;

import android.view.View;

import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备行的"录像"按钮: 向云端要这台设备有录像的日期, 再由 MessageHandler 弹出时间选择
 */
class VideoButtonListener implements View.OnClickListener {

    private final DeviceListActivity.DeviceAdapter adapter;
    private final int position;

    VideoButtonListener(DeviceListActivity.DeviceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DeviceListActivity activity = (DeviceListActivity) adapter.context;
        // selectedIndex is set before the request so the later time dialog can tell which device
        // it is for; TimeCancelListener resets it to -1.
        activity.selectedIndex = position;
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", (String) DeviceListActivity.deviceData.get(position).get("seriaNumber"));
        OldApi.post(activity, params, HttpConstants.Paths.playBack, activity.handler, new String[]{"OK"},
                new int[]{MessageHandler.VIDEO_DAYS}, MessageHandler.VIDEO_DAYS_FAILED);
    }
}
