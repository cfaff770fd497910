/*
 * Sends the voice-guide switch by passing the setVoice path and activity.voiceCommand to
 * DeviceInfoHandler.command; voiceCommand must be set before this runs.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 在云端开关设备的语音引导 (DeviceInfoActivity_2.voiceCommand: "on" / "off"); 结果为 DeviceInfoHandler 的消息 1 (成功) 或 2 (失败)
 */
class VoiceSwitchRunnable implements Runnable {

    private final DeviceInfoActivity_2 activity;

    VoiceSwitchRunnable(DeviceInfoActivity_2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceInfoHandler.command(activity, HttpConstants.Paths.setVoice, activity.voiceCommand);
    }
}
