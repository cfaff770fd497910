package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;
import com.solrinor.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改账号密码: 旧密码和新密码的 MD5 交给云端; 结果 1 成功, 2 旧密码错误, 3 失败
 */
class EditPasswordTask implements Runnable {

    private final EditAccountActivity activity;

    EditPasswordTask(EditAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("psd", MD5Util.md5(activity.newPassword));
        params.put("old", MD5Util.md5(activity.oldPassword));
        // The status array and the code array are matched by position.
        OldApi.post(activity, params, HttpConstants.Paths.changePassword, activity.handler,
                new String[]{"OK", "ERROROLD"}, new int[]{1, 2}, 3);
    }
}
