/*
 * Fetches the users bound to the device whose sid UserInfoBean holds, and posts the reply to
 * uiHandler as 1 on OK and as 2 otherwise.
 */
package com.solrinor.activity;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 取当前设备 (用户信息中的设备号) 绑定的用户; 结果为消息 1 (回复正文) 或 2 (失败)
 */
class LoadUsersRunnable implements Runnable {

    private final UserListActivity activity;

    LoadUsersRunnable(UserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The sid is kept on the activity as well as being sent.
        activity.userSid = UserInfoBean.getInstance().getDevSid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", activity.userSid);
        params.put("page", "1");
        // One request of up to 50 users; no further pages are asked for here.
        params.put("size", "50");
        OldApi.post(activity, params, HttpConstants.Paths.bindUserList, activity.uiHandler, new String[]{"OK"}, new int[]{1}, 2);
    }
}
