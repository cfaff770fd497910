/*
 * Self-rescheduling frame loop: each handled frame message sets the image and queues the next
 * frame half a second later, so the loop runs until the pending messages are removed.
 */
package com.solrinor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * BindSmartLinkActivity 的动画: 消息 1 到 4 依次显示 Wi-Fi 信号的四格, 每半秒换下一格, 第四格之后回到第一格
 */
class SmartLinkAnimationHandler extends Handler {

    private static final int[] FRAMES = {R.mipmap.connect_wifi1_blank, R.mipmap.connect_wifi2_blank,
            R.mipmap.connect_wifi3_blank, R.mipmap.connect_wifi4_blank};

    private final BindSmartLinkActivity activity;

    SmartLinkAnimationHandler(BindSmartLinkActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what < 1 || msg.what > FRAMES.length) {
            return;
        }
        activity.wifiImage.setImageResource(FRAMES[msg.what - 1]);
        // For example, 4 % 4 + 1 = 1 wraps back to the first frame, and 2 gives 3.
        sendEmptyMessageDelayed(msg.what % FRAMES.length + 1, 500);
    }
}
