/*
 * Adds no code to AlarmCheckThread, so it behaves exactly the same.
 */
package com.solrinor.activity;

/**
 * 接上一页报警后, 同 AlarmCheckThread 更新"新"标志
 */
class AlarmAppendCheckThread extends AlarmCheckThread {

    AlarmAppendCheckThread(MessageCenterActivity activity) {
        super(activity);
    }
}
