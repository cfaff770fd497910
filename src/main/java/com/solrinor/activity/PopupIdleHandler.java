/*
 * Idle handler that sizes the edit popup the first time the main queue goes idle.
 */
package com.solrinor.activity;

import android.os.MessageQueue;
import android.view.ViewGroup;

/**
 * 页面排好后给编辑栏定大小: 与页面同宽, 按内容定高; 只做一次
 */
class PopupIdleHandler implements MessageQueue.IdleHandler {

    private final MessageCenterActivity activity;

    PopupIdleHandler(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean queueIdle() {
        activity.editPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        activity.editPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Returning false unregisters the handler after this first run, so later idle periods
        // leave the size alone.
        return false;
    }
}
