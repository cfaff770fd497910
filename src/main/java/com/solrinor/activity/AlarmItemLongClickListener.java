/*
 * Long-press handler for the alarm list: it vibrates, turns on the adapter's edit mode with only
 * the pressed row selected, redraws the list and shows the delete bar.
 */
package com.solrinor.activity;

import android.view.View;
import android.widget.AdapterView;

import com.solrinor.adapter.AlarmListSimpleAdapter;

/**
 * 长按报警: 进入编辑模式 (选中这一条), 显示删除 / 全部删除的编辑栏
 */
class AlarmItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final MessageCenterActivity activity;

    AlarmItemLongClickListener(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.vibrator.vibrate(100);
        activity.alarmAdapter.editMode = true;
        // Earlier selections are cleared first, so the long-pressed row ends up as the only one
        // marked.
        AlarmListSimpleAdapter.getIsSelected().clear();
        AlarmListSimpleAdapter.getIsSelected().put(position, true);
        activity.alarmAdapter.notifyDataSetChanged();
        activity.showPopup();
        return true;
    }
}
