package com.solrinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * MulGatewaySetActivity: 1 已改名, 2 已删除 (带 delete 返回), 3 报警时段已设, 4 报警开关已切换, 5 失败, 6 密码错误
 */
class GatewaySetHandler extends Handler {

    private final MulGatewaySetActivity activity;

    GatewaySetHandler(MulGatewaySetActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 6) {
            // Code 6 gets the wrong-password text as its payload, so the failure path receives
            // that text in msg.obj.
            msg.obj = activity.getString(R.string.login_psd_error);
        }
        if (OldApi.failed(activity, activity.loadingDialog, msg, msg.what == 6 ? 6 : 5)) {
            return;
        }
        // The default case covers the alarm-switch reply and flips alarmStatus between "1" and
        // "0"; any value other than "1" becomes "1".
        switch (msg.what) {
            case 1:
                activity.name = activity.nameEdit.getText().toString().trim();
                activity.nameText.setText(activity.name);
                break;
            case 2:
                // The delete flag and the index tell the caller which grid entry was removed.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("index", activity.index).putExtra("delete", true));
                activity.finish();
                break;
            case 3:
                activity.startHour = activity.pendingStart;
                activity.endHour = activity.pendingEnd;
                activity.updateAlarmText();
                break;
            default:
                activity.alarmStatus = activity.alarmStatus.equals("1") ? "0" : "1";
                activity.alarmSwitchText.setBackgroundResource(activity.alarmStatus.equals("1") ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
                break;
        }
    }
}
