package com.solrinor.activity;

import android.view.View;

/**
 * 设备列表的确认对话框: 按哪个键都收起它
 */
class ConfirmDialogCallback implements View.OnClickListener {

    private final DeviceListActivity activity;

    ConfirmDialogCallback(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmDialog.dismiss();
    }
}
