/*
 * Resets pageIndex to 1 and runs the load on this thread, so MessageHandler replaces the list
 * instead of appending to it.
 */
package com.solrinor.activity;

/**
 * 登录后第一次进入: 从第一页重取设备列表
 */
class LoginRefreshRunnable implements Runnable {

    private final DeviceListActivity activity;

    LoginRefreshRunnable(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pageIndex = 1;
        activity.loadDataTask.run();
    }
}
