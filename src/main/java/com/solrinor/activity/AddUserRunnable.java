/*
 * Reads the device sid from UserInfoBean, stores it in the activity's userSid and posts it
 * together with the activity's selectedName, so selectedName must be set before this runs. The
 * result reaches the activity through uiHandler.
 */
package com.solrinor.activity;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 把输入的账号加为当前设备的用户; 云端回复新的用户列表 (消息 1), 否则消息 2
 */
class AddUserRunnable implements Runnable {

    private final UserListActivity activity;

    AddUserRunnable(UserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.userSid = UserInfoBean.getInstance().getDevSid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", activity.userSid);
        params.put("name", activity.selectedName);
        OldApi.post(activity, params, HttpConstants.Paths.addUser, activity.uiHandler, new String[]{"OK"}, new int[]{1}, 2);
    }
}
