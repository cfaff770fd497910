/*
 * Asks the cloud to delete device sid, sending the MD5 of enteredPassword as psd. OK gives 4, and
 * any other reply or a failed request gives 5; both go to the activity's handler.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;
import com.solrinor.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录密码核对过后在云端删除设备 (带密码的 MD5); 结果为 DeviceInfoHandler 的消息 4 (已删除) 或 5 (失败)
 */
class PasswordCheckRunnable implements Runnable {

    private final DeviceInfoActivity_2 activity;

    PasswordCheckRunnable(DeviceInfoActivity_2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", activity.sid);
        params.put("psd", MD5Util.md5(activity.enteredPassword));
        OldApi.post(activity, params, HttpConstants.Paths.deleteDev, activity.handler, new String[]{"OK"}, new int[]{4}, 5);
    }
}
