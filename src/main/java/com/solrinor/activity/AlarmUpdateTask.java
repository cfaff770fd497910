package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

/** 网关的报警时段 (0-23 点); 成功为消息 3 */
class AlarmUpdateTask extends GatewaySetTask {

    AlarmUpdateTask(MulGatewaySetActivity activity, String startHour, String endHour) {
        super(activity, HttpConstants.Paths.setGatewayAlarmTime, 3, "start", startHour, "end", endHour);
    }
}
