/*
 * Plays the default notification ringtone once per click; a new Ringtone is made each time, and no
 * reference is kept to stop it.
 */
package com.solrinor.activity;

import android.media.RingtoneManager;
import android.view.View;

/**
 * 报警窗口的试听: 播放报警用的通知铃声
 */
class PlayClickListener implements View.OnClickListener {

    private final DeviceInfoActivity_2 activity;

    PlayClickListener(DeviceInfoActivity_2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
    }
}
