/*
 * Requests system notices at sysPage with the activity's pageSize and language, and routes the
 * reply to MessageCenterHandler as NOTICES or NOTICES_FAILED.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 取第 sysPage 页系统消息 (页面的语言); 结果交给 MessageCenterHandler
 */
class SysNoticeLoadRunnable implements Runnable {

    private final MessageCenterActivity activity;

    SysNoticeLoadRunnable(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        // sysPage advances only when MessageCenterHandler builds a non-null list; otherwise the
        // same page is fetched again.
        params.put("page", activity.sysPage + "");
        params.put("size", activity.pageSize + "");
        params.put("language", activity.language);
        OldApi.post(activity, params, HttpConstants.Paths.getNotice, activity.handler, new String[]{"OK"},
                new int[]{MessageCenterHandler.NOTICES}, MessageCenterHandler.NOTICES_FAILED);
    }
}
