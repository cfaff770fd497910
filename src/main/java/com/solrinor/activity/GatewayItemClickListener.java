package com.solrinor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrinor.activity.gateway.TerminalSetActivity;

/**
 * 网关格子打开网关设置, 最后的格子扫码添加终端, 其它格子打开终端设置 (结果都回到 onActivityResult, index 为格子的位置)
 */
class GatewayItemClickListener implements AdapterView.OnItemClickListener {

    private final MulGatewayDeviceActivity activity;

    GatewayItemClickListener(MulGatewayDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checked first, so when the grid holds only one cell, that cell opens the scanner rather
        // than gateway settings.
        if (position == activity.deviceList.size() - 1) {
            activity.openScanner();
            return;
        }
        Intent intent;
        if (position == 0) {
            intent = new Intent(activity, MulGatewaySetActivity.class).putExtras(activity.getIntent())
                    .putExtra("name", String.valueOf(activity.deviceList.get(0).get("name")))
                    .putExtra("alarmStatus", activity.alarmStatus).putExtra("alarmStartTime", activity.alarmStartTime)
                    .putExtra("alarmEndTime", activity.alarmEndTime);
        } else {
            intent = new Intent(activity, TerminalSetActivity.class).putExtra("sid", activity.sid)
                    .putExtra("terminal", activity.terminalInfos.get(position - 1));
        }
        // Request code 0 and the index extra let the result handler find which cell changed.
        activity.startActivityForResult(intent.putExtra("index", position), 0);
    }
}
