/*
 * GatewaySetTask preset that adds status; ERRORPSD gives 6 and other outcomes give 5.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

/** 网关报警开关 ("on" / "off"); 成功为消息 4 */
class SwitchUpdateTask extends GatewaySetTask {

    SwitchUpdateTask(MulGatewaySetActivity activity, String status) {
        super(activity, HttpConstants.Paths.setGatewayAlarm, 4, "status", status);
    }
}
