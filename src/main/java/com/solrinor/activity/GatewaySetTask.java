/*
 * Each subclass fixes the path, the success code and the extra fields. The map is built once in
 * the constructor and is posted again on every run.
 */
package com.solrinor.activity;

import java.util.HashMap;
import java.util.Map;

/**
 * MulGatewaySetActivity 的请求: 结果为消息 what (obj 为 value), 云端的其它状态为消息 5, 密码错误为消息 6
 */
class GatewaySetTask implements Runnable {

    private final MulGatewaySetActivity activity;
    private final String path;
    private final int what;
    private final Map<String, String> params = new HashMap<String, String>();

    GatewaySetTask(MulGatewaySetActivity activity, String path, int what, String... keyValues) {
        this.activity = activity;
        this.path = path;
        this.what = what;
        params.put("sid", activity.sid);
        // keyValues alternates keys and values, so ("name", n) puts name=n; an odd count throws on
        // the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
    }

    @Override
    public void run() {
        OldApi.post(activity, params, path, activity.handler, new String[]{"OK", "ERRORPSD"}, new int[]{what, 6}, 5);
    }
}
