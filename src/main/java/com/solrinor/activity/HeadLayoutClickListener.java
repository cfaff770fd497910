/*
 * Click handler for the no-network row that opens the system wireless settings screen from the
 * device list activity.
 */
package com.solrinor.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * "无网络"提示行: 打开系统的网络设置
 */
class HeadLayoutClickListener implements View.OnClickListener {

    private final DeviceListActivity activity;

    HeadLayoutClickListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
