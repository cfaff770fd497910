package com.solrinor.activity;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;

import com.solrinor.adapter.AlarmListSimpleAdapter;
import com.solrinor.constants.HttpConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑栏的"删除": 在云端逐条删除选中的报警, 删完后退出编辑模式并从第一页重取
 */
class DeleteButtonClickListener implements View.OnClickListener {

    private final MessageCenterActivity activity;
    private final List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();
    /**
     * Runs on the main looper and ignores msg.what, so the chain moves on after both code 1 and
     * code 2 replies.
     */
    private final Handler next = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            deleteNext();
        }
    };

    DeleteButtonClickListener(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SparseBooleanArray selected = AlarmListSimpleAdapter.getIsSelected();
        pending.clear();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                // Selection keys are list positions, so the rows are looked up here, before the
                // selection is cleared below.
                pending.add(activity.alarmDataList.get(selected.keyAt(i)));
            }
        }
        selected.clear();
        activity.alarmAdapter.editMode = false;
        activity.dismissPopup();
        activity.alarmAdapter.notifyDataSetChanged();
        deleteNext();
    }

    private void deleteNext() {
        if (pending.isEmpty()) {
            activity.handler.sendEmptyMessage(MessageCenterHandler.DELETED);
            return;
        }
        Map<String, Object> row = pending.remove(0);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", (String) row.get("seriaNumber"));
        params.put("id", (String) row.get("alarmID"));
        OldApi.post(activity, params, HttpConstants.Paths.deleteAlarm, next, new String[]{"OK"}, new int[]{1}, 2);
    }
}
