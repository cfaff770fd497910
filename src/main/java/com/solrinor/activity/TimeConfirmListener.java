/*
 * Handles the confirm button of the recording-time dialog: it saves the picked time in the shared
 * UserInfoBean, then starts PlayBackVideoActivity with the device's serial, name, list position
 * and lock fields as extras.
 */
package com.solrinor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.bean.UserInfoBean;

import java.util.Map;

/**
 * 录像时间选择的"确定": 以选中的时间打开这台设备的录像回放
 */
class TimeConfirmListener implements DialogInterface.OnClickListener {

    private final DeviceListActivity activity;
    private final Map<String, Object> device;
    private final int position;

    TimeConfirmListener(DeviceListActivity activity, Map<String, Object> device, int position) {
        this.activity = activity;
        this.device = device;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The time travels through the singleton, not the intent; only serial, name, position and
        // lock data go in the bundle.
        UserInfoBean.getInstance().setPlayBackDate(activity.timePicker.getTime());
        Bundle bundle = new Bundle();
        // The device map keys seriaNumber and deviceName become sid and name, while lock and
        // lockPsd keep their names; each value is cast to String.
        bundle.putString("sid", (String) device.get("seriaNumber"));
        bundle.putString("name", (String) device.get("deviceName"));
        bundle.putInt("position", position);
        bundle.putString("lock", (String) device.get("lock"));
        bundle.putString("lockPsd", (String) device.get("lockPsd"));
        activity.startActivity(new Intent(activity, PlayBackVideoActivity.class).putExtras(bundle));
    }
}
