package com.solrinor.activity;

import android.view.View;

/**
 * 询问框的"取消": 关掉询问框
 */
class DialogCancelClickListener implements View.OnClickListener {

    private final MessageCenterActivity activity;

    DialogCancelClickListener(MessageCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitDialog.dismiss();
    }
}
