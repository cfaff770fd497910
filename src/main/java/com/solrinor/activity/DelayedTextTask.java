package com.solrinor.activity;

import android.widget.EditText;

import java.util.TimerTask;

/**
 * 延时后在界面线程把 value 填进输入框
 */
class DelayedTextTask extends TimerTask {

    private final DeviceListActivity activity;
    private final EditText text;
    private final String value;

    DelayedTextTask(DeviceListActivity activity, EditText text, String value) {
        this.activity = activity;
        this.text = text;
        this.value = value;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText(value);
            }
        });
    }
}
