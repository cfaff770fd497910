/*
 * Posts message 19 to the device list handler, which hides the alert layout on the main thread.
 */
package com.solrinor.activity;

/**
 * 空闲时收起设备列表的提示
 */
class IdleRunnable implements Runnable {

    private final DeviceListActivity activity;

    IdleRunnable(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(19);
    }
}
