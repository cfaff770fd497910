/*
 * Sends the remark in spareTextTwo for deviceSid to the remark path. OK becomes message 2; any
 * other status or a failed request becomes 3, with the reason as obj.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 把输入的备注交给云端; 成功为消息 2, 否则消息 3
 */
class SubmitRemarkTask implements Runnable {

    private final EditDevInfoActivity activity;

    SubmitRemarkTask(EditDevInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", activity.deviceSid);
        params.put("remark", activity.spareTextTwo);
        OldApi.post(activity, params, HttpConstants.Paths.devRemark, activity.handler, new String[]{"OK"}, new int[]{2}, 3);
    }
}
