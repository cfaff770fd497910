/*
 * Asks for a device-list refresh by sending R.id.AUTO_REFRESH to the activity's handler; sending a
 * message lets this run from any thread.
 */
package com.solrinor.activity;

/**
 * 更新设备列表: 交给 MessageHandler 从第一页重取
 */
class UpdateRunnable implements Runnable {

    private final DeviceListActivity activity;

    UpdateRunnable(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(R.id.AUTO_REFRESH);
    }
}
