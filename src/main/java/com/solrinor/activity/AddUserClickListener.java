/*
 * A click only calls the list activity's showAddUserDialog; the listener keeps no state besides
 * the activity.
 */
package com.solrinor.activity;

import android.view.View;

/** 标题栏的添加按钮打开输入账号的对话框 */
class AddUserClickListener implements View.OnClickListener {

    private final UserListActivity activity;

    AddUserClickListener(UserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAddUserDialog();
    }
}
