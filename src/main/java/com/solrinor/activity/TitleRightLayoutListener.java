/*
 * Reacts to a tap on the right title-bar area exactly as TitleRightButtonListener does, adding
 * nothing.
 */
package com.solrinor.activity;

/**
 * 添加设备页标题栏右边: 同右边的按钮
 */
class TitleRightLayoutListener extends TitleRightButtonListener {

    TitleRightLayoutListener(DeviceListActivity activity) {
        super(activity);
    }
}
