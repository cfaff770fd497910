package com.solrinor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserInfoBean;

/**
 * MulGatewayDeviceActivity: 0 显示已有的列表, 1 云端发回的终端 (存入用户信息后显示), 2 失败
 */
class GatewayDeviceHandler extends Handler {

    private final MulGatewayDeviceActivity activity;

    GatewayDeviceHandler(MulGatewayDeviceActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.refreshView.onHeaderRefreshComplete();
        if (OldApi.failed(activity, activity.loadingDialog, msg, 2)) {
            return;
        }
        if (msg.what == 1) {
            // Terminals sit under gateway.terminal in the reply; the parsed list replaces both the
            // activity's copy and the shared copy, while code 0 skips parsing.
            activity.terminalInfos = JSON.parseObject(String.valueOf(msg.obj)).getJSONObject("gateway")
                    .getJSONArray("terminal").toJavaList(TerminalInfoBean.class);
            UserInfoBean.getInstance().setTerminalInfoBeanList(activity.terminalInfos);
        }
        activity.refreshList();
    }
}
