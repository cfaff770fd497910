/*
 * Shows a list of strings, one per row, each in tv_item of the item_string layout.
 */
package com.solrinor.activity.base;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solrinor.activity.R;

import java.util.List;

/**
 * 一行一个字符串的列表
 */
public class StringListAdapter extends ArrayAdapter<String> {

    public StringListAdapter(Context context, List<String> items) {
        super(context, R.layout.item_string, R.id.tv_item, items);
    }
}
