/*
 * Thread that only posts empty message 0 to the service's handler, which then starts the main
 * activity on that handler's thread.
 */
package com.solrinor.activity;

/**
 * 推送任务线程: 通知推送服务的 Handler 启动应用
 */
class PushStartThread extends Thread {
    private final UCPushNotificationService service;

    PushStartThread(UCPushNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.handler.sendEmptyMessage(0);
    }
}
