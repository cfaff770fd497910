package com.solrinor.activity;

import android.widget.SeekBar;

/** 报警时段的结束点钟 */
class EndSeekBarListener extends StartSeekBarListener {

    EndSeekBarListener(MulGatewaySetActivity activity) {
        super(activity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.pendingEnd = progress;
        showHours();
    }
}
