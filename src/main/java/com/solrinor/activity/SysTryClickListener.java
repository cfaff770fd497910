/*
 * Routes a click on the retry button to the activity's sysRetryTask, so a tapped retry behaves
 * like any other retry.
 */
package com.solrinor.activity;

import android.view.View;

/**
 * "重试"按钮: 重新取系统消息
 */
class SysTryClickListener implements View.OnClickListener {

    private final MessageCenterActivity activity;

    SysTryClickListener(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sysRetryTask.run();
    }
}
