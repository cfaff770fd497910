/*
 * Reacts to connectivity broadcasts only when its context is a DeviceListActivity, and then shows
 * or hides that activity's no-network hint.
 */
package com.solrinor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solrinor.activity.DeviceListActivity;

/**
 * 旧版设备列表收到网络变化时, 没有网络就显示"无网络"提示行, 有网络就收起它
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the receiver is registered with any other context, such as the application context,
        // the broadcast is ignored.
        if (!(context instanceof DeviceListActivity)) {
            return;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network is treated the same as one that is not connected.
        if (info == null || !info.isConnected()) {
            ((DeviceListActivity) context).showNetworkError();
        } else {
            ((DeviceListActivity) context).hideNetworkError();
        }
    }
}
