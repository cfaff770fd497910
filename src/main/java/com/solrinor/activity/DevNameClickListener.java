package com.solrinor.activity;

import android.view.View;

/** 名称一行打开编辑页 (editMode 2); 未初始化的设备 (init 为 "0") 不能改 */
class DevNameClickListener implements View.OnClickListener {

    private final EditDevInfoActivity activity;

    DevNameClickListener(EditDevInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!"0".equals(activity.initFlag)) {
            activity.editMode = 2;
            activity.showEditView();
        }
    }
}
