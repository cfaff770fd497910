/*
 * Switches the edit page to mode 3 and shows its edit view.
 */
package com.solrinor.activity;

import android.view.View;

/** 备注一行打开编辑页 (editMode 3); 未初始化的设备 (init 为 "0") 不能改 */
class RemarkClickListener implements View.OnClickListener {

    private final EditDevInfoActivity activity;

    RemarkClickListener(EditDevInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The compare starts from the literal, so a null initFlag counts as initialized and the
        // editor still opens.
        if (!"0".equals(activity.initFlag)) {
            activity.editMode = 3;
            activity.showEditView();
        }
    }
}
