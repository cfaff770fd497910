/*
 * Handles user-list replies for UserListActivity on the main thread. OldApi.failed looks at each
 * message first, and handling ends when it returns true; message 1 then parses the reply and
 * stores it, and every message that gets this far redraws the list.
 */
package com.solrinor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.solrinor.bean.BindUserInfoBean;
import com.solrinor.bean.UserInfoBean;

/**
 * UserListActivity: 0 显示用户列表, 1 云端发回的用户列表 (存入用户信息后显示), 2 失败 (显示云端的状态)
 */
class UserListHandler extends Handler {

    private final UserListActivity activity;

    UserListHandler(UserListActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (OldApi.failed(activity, activity.loadingDialog, msg, 2)) {
            return;
        }
        if (msg.what == 1) {
            // msg.obj is turned into a string and parsed as JSON; its userList array becomes
            // BindUserInfoBean objects, kept both on the activity and in the UserInfoBean
            // singleton.
            activity.bindUserList = JSON.parseObject(String.valueOf(msg.obj)).getJSONArray("userList").toJavaList(BindUserInfoBean.class);
            UserInfoBean.getInstance().setUserInfoBeanList(activity.bindUserList);
        }
        activity.buildUserList();
        // The adapter is set again after the rebuild so the list view shows the new rows.
        activity.userListView.setAdapter(activity.userListAdapter);
    }
}
