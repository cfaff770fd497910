/*
 * GatewaySetTask preset that adds only name; ERRORPSD gives 6 and other outcomes give 5.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

/** 网关改名; 成功为消息 1 */
class RenameTask extends GatewaySetTask {

    RenameTask(MulGatewaySetActivity activity, String name) {
        super(activity, HttpConstants.Paths.changeGatewayName, 1, "name", name);
    }
}
