/*
 * Adds an edit mode to the alarm list rows: each drawn row gets a light grey background when
 * editMode is on and its position is marked selected.
 */
package com.solrinor.activity.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.solrinor.adapter.AlarmListSimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 旧版消息中心的报警列表: AlarmListSimpleAdapter 的行, 加上编辑模式 (editMode 时选中的行 (getIsSelected) 标灰)
 */
public class AlarmListAdapter extends AlarmListSimpleAdapter {

    public boolean editMode = false;

    public AlarmListAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to, Handler handler) {
        super(context, data, resource, from, to, handler);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The background is reset to transparent in every other case because rows are recycled and
        // may carry grey from an earlier position; a change to editMode shows only after the list
        // redraws.
        view.setBackgroundColor(editMode && getIsSelected().get(position) ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
