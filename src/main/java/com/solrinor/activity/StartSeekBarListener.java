/*
 * Seek-bar listener that stores the chosen start hour on the activity and redraws the period text
 * from pendingStart and pendingEnd.
 */
package com.solrinor.activity;

import android.widget.SeekBar;

/** 报警时段的开始点钟 */
class StartSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MulGatewaySetActivity activity;

    StartSeekBarListener(MulGatewaySetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.pendingStart = progress;
        showHours();
    }

    /** 对话框里显示选中的时段; 开始等于结束为全天 */
    final void showHours() {
        // For example, start 8 and end 20 put 08:00 and 20:00 into the range string, while start 6
        // and end 6 show the all-day text.
        String h1 = String.format("%02d:00", activity.pendingStart);
        String h2 = String.format("%02d:00", activity.pendingEnd);
        activity.alarmTimeText.setText(h1.equals(h2) ? activity.getString(R.string.alarm_set_time) + ": "
                + activity.getString(R.string.alarm_all_day) : activity.getString(R.string.alarm_set_time_2, h1, h2));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
