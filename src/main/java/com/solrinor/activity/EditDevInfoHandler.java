package com.solrinor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * EditDevInfoActivity: 1 名称已改, 2 备注已改 (都回到关于页), 3 失败 (显示云端的状态)
 */
class EditDevInfoHandler extends Handler {

    private final EditDevInfoActivity activity;

    EditDevInfoHandler(EditDevInfoActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (OldApi.failed(activity, activity.loadingDialog, msg, 3)) {
            return;
        }
        // Any non-failure code other than 1 is treated as a remark change.
        if (msg.what == 1) {
            activity.devName = activity.spareText;
        } else {
            activity.remark = activity.spareTextTwo;
        }
        activity.showAboutView();
    }
}
