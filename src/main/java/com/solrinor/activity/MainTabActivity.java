package com.solrinor.activity;

import android.app.ActivityGroup;
import android.content.Context;

import com.solrinor.bean.UserInfoBean;

/**
 * 旧版主界面: 装着旧版各页 (设备列表, 消息中心) 的 ActivityGroup, 它们的对话框以它为 context (getParent());
 * 底部导航栏上"消息"的未读标志 alarmTabUnread 由各页更新
 */
public class MainTabActivity extends ActivityGroup {

    static boolean alarmTabUnread = false;
    /** 侧边菜单打开着时, 各页的返回键先收起它 */
    static boolean menuShowing = false;

    static void closeMenu(Context context) {
        menuShowing = false;
    }

    /** 有未读的报警或系统消息时立起消息标签的未读标志 */
    public void updateUnreadFlag() {
        UserInfoBean info = UserInfoBean.getInstance();
        alarmTabUnread = info.isHave_new_alarmMessage() || info.isHave_UnRead_sysMessage();
    }
}
