/*
 * Gateway delete through GatewaySetTask with psd set to the password's MD5; ERRORPSD gives 6 and
 * other outcomes give 5.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;
import com.solrinor.utils.MD5Util;

/** 用登录密码删除网关, 云端核对密码; 成功为消息 2 */
class PasswordCheckTask extends GatewaySetTask {

    PasswordCheckTask(MulGatewaySetActivity activity, String password) {
        super(activity, HttpConstants.Paths.deleteGateway, 2, "psd", MD5Util.md5(password));
    }
}
