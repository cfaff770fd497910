/*
 * Keeps one process-wide, ordered record of activities so the newer ones can be finished together,
 * back to a kept prefix.
 */
package com.solrinor.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版添加设备流程打开的页面, 按打开的顺序
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** 关闭记录的页面, 留下最早的 keep 个 */
    public synchronized void finishActivities(int keep) {
        while (activities.size() > keep) {
            // Entries are removed from the end, newest first, so five entries with keep 2 finish
            // those at indexes 4, 3 and 2; a keep of 0 or less clears all.
            activities.remove(activities.size() - 1).finish();
        }
    }
}
