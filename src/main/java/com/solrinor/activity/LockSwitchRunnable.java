/*
 * Network task that sends lockCommand to the lock path through DeviceInfoHandler.command;
 * lockCommand is read when the task runs, so it must be set before the task starts.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 在云端开关设备的遥控保护 (DeviceInfoActivity_2.lockCommand: "on" / "off"); 结果为 DeviceInfoHandler 的消息 1 (成功) 或 2 (失败)
 */
class LockSwitchRunnable implements Runnable {

    private final DeviceInfoActivity_2 activity;

    LockSwitchRunnable(DeviceInfoActivity_2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceInfoHandler.command(activity, HttpConstants.Paths.setLock, activity.lockCommand);
    }
}
