/*
 * Handler that starts the main activity for any message it receives.
 */
package com.solrinor.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 推送服务的主线程 Handler: 收到消息后启动应用主界面
 */
class PushHandler extends Handler {
    private final UCPushNotificationService service;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread.
     */
    PushHandler(UCPushNotificationService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.startMainActivity();
    }
}
