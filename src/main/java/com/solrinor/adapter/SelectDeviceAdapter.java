/*
 * Binds each device cell of a grid from a map in the base adapter's list, reusing inflated cells
 * through a holder stored in the view's tag. Each map must hold an "img" value whose text parses
 * to a drawable resource id, and a "name" value shown as the label.
 */
package com.solrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrinor.activity.R;
import com.solrinor.base.MyBaseAdapter;

import java.util.Map;

/**
 * 选择设备适配器
 */
public class SelectDeviceAdapter extends MyBaseAdapter<Map<String, Object>> {
    public SelectDeviceAdapter(Context context) {
        super(context);
    }


    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sd_device_grid_list, null);
            holder = new ViewHolder();
            holder.deivce_img = (ImageView) ButterKnife.findById(convertView, R.id.deivce_img);
            holder.device_tv = (TextView) ButterKnife.findById(convertView, R.id.device_tv);
            convertView.setTag(holder);
        } else {
            // A recycled cell already carries its holder from the inflate branch, so the two view
            // lookups run only once per cell.
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> stringObjectMap = getList().get(position);
        // A non-numeric "img" makes parseInt throw NumberFormatException, and a missing key fails
        // on toString.
        holder.deivce_img.setImageResource(Integer.parseInt(stringObjectMap.get("img").toString()));
        holder.device_tv.setText(stringObjectMap.get("name").toString());
        return convertView;
    }

    public class ViewHolder {
        ImageView deivce_img;
        TextView device_tv;
    }
}
