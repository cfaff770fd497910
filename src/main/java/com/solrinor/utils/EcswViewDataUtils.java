package com.solrinor.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转辅助: 关闭最后一个页面前先打开应用首页
 */
public class EcswViewDataUtils {

    private static EcswViewDataUtils instance;

    /**
     * Synchronized so that two threads racing on first use still share one instance.
     */
    public static synchronized EcswViewDataUtils getInstance() {
        if (instance == null) {
            instance = new EcswViewDataUtils();
        }
        return instance;
    }

    /**
     * 当前页面是任务中唯一的页面时(没有首页在它下面), 打开应用的启动页
     */
    public void isPresenceMain(Activity activity) {
        // Any page with another Activity below it in the task returns here and starts nothing.
        if (!activity.isTaskRoot()) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
