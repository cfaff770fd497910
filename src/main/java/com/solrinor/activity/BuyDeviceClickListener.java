package com.solrinor.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 添加设备页的"购买设备": 在浏览器中打开购买页
 */
class BuyDeviceClickListener implements View.OnClickListener {

    private final DeviceListActivity activity;

    BuyDeviceClickListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.dev_list_buy_links))));
    }
}
