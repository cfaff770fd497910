package com.solrinor.activity;

import com.solrinor.bean.UserInfoBean;

/**
 * 昵称只保存在本机的用户信息中
 */
class EditNickNameTask implements Runnable {

    private final EditAccountActivity activity;

    EditNickNameTask(EditAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UserInfoBean.getInstance().setNickName(activity.nickName);
        activity.handler.sendEmptyMessage(0);
    }
}
