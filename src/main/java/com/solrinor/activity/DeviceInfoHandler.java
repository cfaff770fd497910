package com.solrinor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.solrinor.bean.BindUserInfoBean;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DeviceInfoActivity_2: REMOVE_ALARM_ALERT (19) 收起提示; 1 开关已生效, 2 开关失败 (开关拨回 lastAction 之前); 3 设备的用户
 * (存入用户信息后打开用户列表); 4 设备已删除 (删去本机的截图, 关闭页面); 5 其它请求失败
 */
class DeviceInfoHandler extends Handler {

    private final DeviceInfoActivity_2 activity;

    DeviceInfoHandler(DeviceInfoActivity_2 activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /** 设备 sid 的开关命令 path, status 为 "on" / "off" */
    static void command(DeviceInfoActivity_2 activity, String path, String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", activity.sid);
        params.put("status", status);
        OldApi.post(activity, params, path, activity.handler, new String[]{"OK"}, new int[]{1}, 2);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DeviceInfoActivity_2.REMOVE_ALARM_ALERT) {
            activity.alertLayout.setVisibility(View.GONE);
            return;
        }
        activity.busy = false;
        // Only codes 2 and 5 are passed as failure codes; every other message passes -1.
        boolean failed = OldApi.failed(activity, activity.messageDialog, msg, msg.what == 2 || msg.what == 5 ? msg.what : -1);
        if (msg.what == 2) {
            // This runs before the failure check returns, so a failed switch is rolled back using
            // lastAction.
            DeviceInfoActivity_2.access$5800(activity, activity.lastAction);
        }
        if (failed) {
            return;
        }
        if (msg.what == 3) {
            activity.boundUsers = JSON.parseObject(String.valueOf(msg.obj)).getJSONArray("userList").toJavaList(BindUserInfoBean.class);
            UserInfoBean.getInstance().setDevSid(activity.sid);
            UserInfoBean.getInstance().setUserInfoBeanList(activity.boundUsers);
            activity.startActivity(new Intent(activity, UserListActivity.class).putExtra("name", activity.devNameView.getText().toString()));
        } else if (msg.what == 4) {
            DeviceInfoActivity_2.access$4700(activity, activity.sid);
            // The iterator's remove lets the cached device list drop every entry with this sid
            // during the loop without a ConcurrentModificationException.
            for (Iterator<DeviceInfoBean> it = UserInfoBean.getInstance().getDeviceInfoBeanList().iterator(); it.hasNext(); ) {
                if (it.next().getSid().equals(activity.sid)) {
                    it.remove();
                }
            }
            activity.finish();
        }
    }
}
