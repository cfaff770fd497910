/*
 * Process-wide registry of open activities, created lazily on the first getInstance call. Every
 * instance method is synchronized, so adds, removes and exits from several threads do not
 * interleave.
 */
package com.solrinor.lib.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity
 */
public class BaseAppManager {

    private static BaseAppManager instance;
    private final List<Activity> mActivities = new ArrayList<>();

    public static synchronized BaseAppManager getInstance() {
        if (instance == null) {
            instance = new BaseAppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // An activity is listed at most once, even if it is added twice.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 只忘记记录的Activity, 不关闭它们
     */
    public synchronized void clear() {
        mActivities.clear();
    }

    /**
     * 关闭所有记录的Activity
     */
    public synchronized void exit() {
        // Iterates over a copy so the list can change while the activities are being finished.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }
}
