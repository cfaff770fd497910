/*
 * Requests page pageIndex of the account's devices, PAGE_SIZE at a time, and routes the reply to
 * MessageHandler as DEVICES or DEVICES_FAILED.
 */
package com.solrinor.activity;

import com.solrinor.constants.HttpConstants;
import com.solrinor.utils.ConfigInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 取帐号的第 pageIndex 页设备 (每页 PAGE_SIZE 台); 结果交给 MessageHandler
 */
class LoadDataRunnable implements Runnable {

    static final int PAGE_SIZE = 10;

    private final DeviceListActivity activity;

    LoadDataRunnable(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Raised here and lowered by MessageHandler when either result arrives.
        activity.loading = true;
        Map<String, String> params = new HashMap<String, String>();
        // pageIndex only advances after a non-empty page, so an empty reply asks for the same page
        // again.
        params.put("page", activity.pageIndex + "");
        params.put("size", PAGE_SIZE + "");
        params.put("pcode", ConfigInfo.pcode);
        params.put("client", "android");
        OldApi.post(activity, params, HttpConstants.Paths.devList, activity.handler, new String[]{"OK"},
                new int[]{MessageHandler.DEVICES}, MessageHandler.DEVICES_FAILED);
    }
}
