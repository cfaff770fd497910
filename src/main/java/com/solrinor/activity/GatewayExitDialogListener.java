package com.solrinor.activity;

import android.view.View;

/** 询问框的取消: 收起它 */
class GatewayExitDialogListener implements View.OnClickListener {

    private final MulGatewayDeviceActivity activity;

    GatewayExitDialogListener(MulGatewayDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmDialog.dismiss();
    }
}
