/*
 * Restarts system-notice loading after a failure: it hides the failure tip, resets the page
 * counter to the first page and runs activity.loadSysTask on a new thread.
 */
package com.solrinor.activity;

import android.view.View;

/**
 * 取系统消息失败后重试: 收起失败提示, 从第一页重取
 */
class SysRetryRunnable implements Runnable {

    private final MessageCenterActivity activity;

    SysRetryRunnable(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sysFailTip.setVisibility(View.GONE);
        activity.sysPage = 1;
        new Thread(activity.loadSysTask).start();
    }
}
