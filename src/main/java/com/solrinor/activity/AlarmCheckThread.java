/*
 * The thread does no work itself: it posts refreshNewMarks to the UI thread and ends at once.
 */
package com.solrinor.activity;

/**
 * 报警列表建好后, 在界面线程按新的未读状态更新两个标签和导航栏的"新"标志
 */
class AlarmCheckThread extends Thread {

    private final MessageCenterActivity activity;

    AlarmCheckThread(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(activity::refreshNewMarks);
    }
}
