/*
 * Keeps rows in an adapter-owned list and routes getView to createView, so subclasses only draw
 * rows; addListBottom and clearList change the list and redraw.
 */
package com.solrinor.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: holds its own copy of the rows; subclasses draw a row in createView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * getList returns this live list, so a direct change shows only after a notifyDataSetChanged
     * call.
     */
    private List<T> list = new ArrayList<T>();

    public MyBaseAdapter(Context context) {
        this.mContext = context;
    }

    public abstract View createView(int position, View convertView, ViewGroup parent);

    public List<T> getList() {
        return list;
    }

    /**
     * Appends the rows (a null list adds nothing) and redraws.
     */
    public void addListBottom(List<T> data) {
        if (data != null) {
            list.addAll(data);
        }
        // Redraws even when data is null.
        notifyDataSetChanged();
    }

    public void clearList() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }
}
