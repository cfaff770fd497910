/*
 * Timer task for the device info page that shows the keyboard for one edit field when status is
 * "open" and hides it otherwise, always on the UI thread.
 */
package com.solrinor.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * 对话框显示 ("open") 后弹出输入框的软键盘, 否则收起它
 */
class SoftInputTimerTask extends TimerTask {

    private final DeviceInfoActivity_2 activity;
    private final EditText edit;
    private final String status;

    SoftInputTimerTask(DeviceInfoActivity_2 activity, EditText edit, String status) {
        this.activity = activity;
        this.edit = edit;
        this.status = status;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> {
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if ("open".equals(status)) {
                // No focus is requested here, so the field must already be focused for the
                // keyboard to show.
                input.showSoftInput(edit, 0);
            } else {
                input.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        });
    }
}
