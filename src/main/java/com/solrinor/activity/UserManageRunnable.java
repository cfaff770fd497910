/*
 * Builds the bound-user query for DeviceInfoActivity_2's device and posts it through OldApi,
 * pairing status OK with message 3 and using message 5 as the failure message.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录密码核对过后取设备绑定的用户; 结果为 DeviceInfoHandler 的消息 3 (回复正文) 或 5 (失败)
 */
class UserManageRunnable implements Runnable {

    private final DeviceInfoActivity_2 activity;

    UserManageRunnable(DeviceInfoActivity_2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", activity.sid);
        // Only the first page is requested, with at most 50 users.
        params.put("page", "1");
        params.put("size", "50");
        OldApi.post(activity, params, HttpConstants.Paths.bindUserList, activity.handler, new String[]{"OK"}, new int[]{3}, 5);
    }
}
