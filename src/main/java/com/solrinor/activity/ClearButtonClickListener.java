package com.solrinor.activity;

import android.view.View;

import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑栏的"全部删除": 问过后在云端删除全部报警, 再从第一页重取
 */
class ClearButtonClickListener implements View.OnClickListener {

    private final MessageCenterActivity activity;

    ClearButtonClickListener(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPopup();
        activity.alarmAdapter.editMode = false;
        // Only the dialog's confirm callback sends the request; it asks for type "all" rather than
        // the selected rows, with DELETED paired to OK and ALARMS_FAILED as the failure code.
        activity.showExitDialog(R.string.message_center_clear_ask, ok -> {
            activity.exitDialog.dismiss();
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", "***");
            params.put("type", "all");
            OldApi.post(activity, params, HttpConstants.Paths.deleteAlarm, activity.handler, new String[]{"OK"},
                    new int[]{MessageCenterHandler.DELETED}, MessageCenterHandler.ALARMS_FAILED);
        });
    }
}
