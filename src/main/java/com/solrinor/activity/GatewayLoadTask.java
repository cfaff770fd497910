package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 取网关的终端列表; 结果为消息 1 (回复正文) 或 2 (失败)
 */
class GatewayLoadTask implements Runnable {

    private final MulGatewayDeviceActivity activity;

    GatewayLoadTask(MulGatewayDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", activity.sid);
        OldApi.post(activity, params, HttpConstants.Paths.getTerminalList, activity.handler, new String[]{"OK"}, new int[]{1}, 2);
    }
}
