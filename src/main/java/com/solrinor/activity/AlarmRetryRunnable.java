package com.solrinor.activity;

import android.view.View;

/**
 * 取报警失败后重试: 收起失败提示, 从第一页重取
 */
class AlarmRetryRunnable implements Runnable {

    private final MessageCenterActivity activity;

    AlarmRetryRunnable(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.alarmFailTip.setVisibility(View.GONE);
        activity.alarmPage = 1;
        new Thread(activity.loadAlarmTask).start();
    }
}
