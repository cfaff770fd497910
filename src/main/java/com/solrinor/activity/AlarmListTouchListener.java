package com.solrinor.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下报警列表时收起页面上的提示; 触摸仍交给列表
 */
class AlarmListTouchListener implements View.OnTouchListener {

    private final MessageCenterActivity activity;

    AlarmListTouchListener(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && activity.alertLayout != null) {
            activity.alertLayout.setVisibility(View.GONE);
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and handles its
        // own clicks.
        return false;
    }
}
