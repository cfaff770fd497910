package com.solrinor.activity;

import android.view.View;

/** 编辑页的返回: 不保存, 回到关于页 */
class EditBackClickListener implements View.OnClickListener {

    private final EditDevInfoActivity activity;

    EditBackClickListener(EditDevInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAboutView();
    }
}
