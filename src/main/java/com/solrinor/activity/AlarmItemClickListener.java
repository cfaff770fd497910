/*
 * The adapter's editMode flag chooses between toggling a selection and handling a read. The
 * adapter's rows and the activity's alarmList are kept in step by position.
 */
package com.solrinor.activity;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;

import com.solrinor.adapter.AlarmListSimpleAdapter;
import com.solrinor.constants.HttpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 点一条报警: 编辑模式下选中或取消; 否则在云端记为已读, 终端的报警只标为已读, 摄像机的报警打开报警时刻的回放
 */
class AlarmItemClickListener implements AdapterView.OnItemClickListener {

    private final MessageCenterActivity activity;

    AlarmItemClickListener(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.alarmAdapter.editMode) {
            SparseBooleanArray selected = AlarmListSimpleAdapter.getIsSelected();
            // SparseBooleanArray.get gives false for an unset position, so the first tap selects
            // it.
            selected.put(position, !selected.get(position));
            activity.alarmAdapter.notifyDataSetChanged();
            return;
        }
        Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", (String) row.get("seriaNumber"));
        params.put("id", (String) row.get("alarmID"));
        OldApi.post(activity, params, HttpConstants.Paths.updateAlarmStatus, activity.handler, new String[0], new int[0], 0);
        // equals matches only the String "1", so an isTerminal stored as a number takes the
        // playback branch.
        if ("1".equals(row.get("isTerminal"))) {
            // alarmList is indexed by the adapter's position, so both must keep the same order;
            // the model and the shown row are both set to 0.
            activity.alarmList.get(position).setIsRead(0);
            row.put("alarmStatus", 0);
            activity.alarmAdapter.notifyDataSetChanged();
        } else {
            activity.openAlarmPlayback(position);
        }
    }
}
