package com.solrinor.activity;

import android.view.View;

/** 编辑页的完成: 输入的名称 (editMode 2) 或备注交给云端 */
class EditFinishClickListener implements View.OnClickListener {

    private final EditDevInfoActivity activity;

    EditFinishClickListener(EditDevInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String text = activity.devNameEdit.getText().toString().trim();
        if (activity.editMode == 2) {
            activity.spareText = text;
            activity.showLoading("");
            new Thread(activity.submitNameTask).start();
        } else {
            activity.spareTextTwo = text;
            activity.showLoading("");
            new Thread(activity.submitRemarkTask).start();
        }
    }
}
