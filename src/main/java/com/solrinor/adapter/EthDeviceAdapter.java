/*
 * Lists cameras found during wired binding, one row per DevInfoBean from the base adapter's list,
 * showing its sid and ip.
 */
package com.solrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.base.MyBaseAdapter;
import com.solrinor.ethBind.DevInfoBean;

/**
 * 有线绑定搜索到的设备列表: one row per camera, its serial and address.
 */
public class EthDeviceAdapter extends MyBaseAdapter<DevInfoBean> {
    public EthDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is given. Both text views are looked up and
        // refilled every time, so recycled rows never keep old text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_eth_device, parent, false);
        }
        DevInfoBean bean = getList().get(position);
        ((TextView) convertView.findViewById(R.id.eth_sid_tv)).setText(bean.getSid());
        ((TextView) convertView.findViewById(R.id.eth_ip_tv)).setText(bean.getIp());
        return convertView;
    }
}
