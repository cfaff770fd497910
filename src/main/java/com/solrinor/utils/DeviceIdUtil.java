/*
 * Returns the system ANDROID_ID, or UserInfoBean.getUUID() when that value is null or empty.
 */
package com.solrinor.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.solrinor.bean.UserInfoBean;

/**
 * 设备唯一标识：ANDROID_ID，取不到时用 UserInfoBean.getUUID()
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? UserInfoBean.getUUID() : id;
    }
}
