package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 取第 alarmPage 页报警 (每页 pageSize 条); 结果交给 MessageCenterHandler
 */
class AlarmLoadRunnable implements Runnable {

    private final MessageCenterActivity activity;

    AlarmLoadRunnable(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        load(activity, activity.alarmPage, activity.pageSize);
    }

    /**
     * Page and size go out as decimal strings; the OK status is paired with ALARMS, and
     * ALARMS_FAILED is passed as the failure code, both for the activity's handler.
     */
    static void load(MessageCenterActivity activity, int page, int size) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("size", size + "");
        OldApi.post(activity, params, HttpConstants.Paths.getAlarm, activity.handler, new String[]{"OK"},
                new int[]{MessageCenterHandler.ALARMS}, MessageCenterHandler.ALARMS_FAILED);
    }
}
