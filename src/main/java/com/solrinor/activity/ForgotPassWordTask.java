package com.solrinor.activity;

import com.solrinor.BaseApplication;
import com.solrinor.constants.HttpConstants;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码: 第一步按账号取它的密保问题 (消息 1), 第二步核对所选问题的答案 (消息 2); 失败为消息 3
 */
class ForgotPassWordTask implements Runnable {

    private final ForgotPassWordActivity activity;
    /** 云端第一步发回的找回码, 第二步带上它 */
    String code;

    ForgotPassWordTask(ForgotPassWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String name = activity.userName;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", name);
        params.put("token", SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", name + BaseApplication.getInstance().getMac()
                + SpUtil.getShareData("key_time")));
        // Null means no questions have been loaded yet, so step 1 is sent.
        if (activity.currentQuestion == null) {
            params.put("step", "1");
            OldApi.post(activity, params, HttpConstants.Paths.initPassword, activity.handler, new String[]{"OK"}, new int[]{1}, 3);
        } else {
            params.put("step", "2");
            params.put("type", "issue");
            params.put("question", activity.currentQuestion);
            params.put("answer", activity.answer);
            params.put("code", code);
            OldApi.post(activity, params, HttpConstants.Paths.initPassword, activity.handler, new String[]{"OK"}, new int[]{2}, 3);
        }
    }
}
