/*
 * Cancels the recording-time dialog and sets selectedIndex to -1, the value that means no device
 * is chosen.
 */
package com.solrinor.activity;

import android.content.DialogInterface;

/**
 * 录像时间选择的"取消": 收起对话框, 不再记着选中的设备
 */
class TimeCancelListener implements DialogInterface.OnClickListener {

    private final DeviceListActivity activity;

    TimeCancelListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedIndex = -1;
        dialog.dismiss();
    }
}
