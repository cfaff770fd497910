package com.solrinor.activity;

import android.view.View;
import android.widget.AdapterView;

/** 长按与点按相同 */
class GatewayItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final GatewayItemClickListener click;

    GatewayItemLongClickListener(MulGatewayDeviceActivity activity) {
        click = new GatewayItemClickListener(activity);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        click.onItemClick(parent, view, position, id);
        return true;
    }
}
