/*
 * Sends the name in spareText for deviceSid to the name path. OK becomes message 1; any other
 * status or a failed request becomes 3, with the reason as obj.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 把输入的设备名称交给云端; 成功为消息 1, 否则消息 3
 */
class SubmitNameTask implements Runnable {

    private final EditDevInfoActivity activity;

    SubmitNameTask(EditDevInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", activity.deviceSid);
        params.put("name", activity.spareText);
        OldApi.post(activity, params, HttpConstants.Paths.devName, activity.handler, new String[]{"OK"}, new int[]{1}, 3);
    }
}
