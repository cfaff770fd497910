/*
 * Renders terminal rows from maps keyed "name", "isaomrel", "sn" and "position"; each row shows a
 * name and a bind checkbox, and checkbox taps go to one listener. The box is checked for any
 * "isaomrel" value other than "0". The adapter never writes the new state back into its maps, so a
 * rebound row shows the stored value again unless the listener updates the data.
 */
package com.solrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrinor.activity.R;

import java.util.List;
import java.util.Map;

public class TerminalRelAdapter extends BaseAdapter {
    private Context mContext;
    private List<? extends Map<String, ?>> mData;
    private int delCount;
    private String strUid;

    OnCheckChangedListener listener;

    public TerminalRelAdapter(Context context,
                              List<? extends Map<String, ?>> data) {
        mContext = context;
        mData = data;
    }

    public void setOnChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    public interface OnCheckChangedListener {
        public void onChange(boolean isChange, String sn, int position, int index);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_terminal_rel, null);
        }
        String name = mData.get(position).get("name").toString();
        final String isAomrel = mData.get(position).get("isaomrel").toString();
        final String sn = mData.get(position).get("sn").toString();
        // "position" must hold integer text or parseInt throws; it reaches the listener as index,
        // which is separate from the list position.
        final int index = Integer.parseInt(mData.get(position).get("position").toString());

        TextView tv_terminal = (TextView) convertView.findViewById(R.id.tv_name);
        tv_terminal.setText(name);
        final CheckBox cb_bind = (CheckBox) convertView.findViewById(R.id.cb_bind);
        if (isAomrel.equals("0"))
            cb_bind.setChecked(false);
        else
            cb_bind.setChecked(true);

        // Each bind replaces the click listener left from this view's previous row, so a recycled
        // view reports its current row. isChecked is read after the tap has already toggled the
        // box.
        cb_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onChange(cb_bind.isChecked(), sn, position, index);
            }
        });

        return convertView;
    }
}
