package com.solrinor.activity;

import android.view.View;

import com.solrinor.bean.UserInfoBean;

/**
 * "删除设备": 先要登录密码 (loginAction 1: 核对后删除)
 */
class DeleteClickListener implements View.OnClickListener {

    private final DeviceInfoActivity_2 activity;

    DeleteClickListener(DeviceInfoActivity_2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loginTitleText.setText(activity.getString(R.string.dev_info_input_login_pass, UserInfoBean.getInstance().getUserID()));
        activity.passwordEdit.setText("");
        activity.loginDialog.show();
        activity.setEditTextState(activity.passwordEdit, "open");
        activity.loginAction = 1;
    }
}
