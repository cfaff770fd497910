package com.solrinor.activity;

import android.view.View;

/**
 * "重试"按钮: 重新取报警
 */
class AlarmTryClickListener implements View.OnClickListener {

    private final MessageCenterActivity activity;

    AlarmTryClickListener(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.retryAlarmTask.run();
    }
}
