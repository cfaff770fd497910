/*
 * Subclass with no changes, so this area toggles exactly as the button does.
 */
package com.solrinor.activity;

/**
 * 设备列表页标题栏右边: 同右边的按钮
 */
class RightLayoutClickListener extends RightButtonClickListener {

    RightLayoutClickListener(DeviceListActivity activity) {
        super(activity);
    }
}
