/*
 * On start the app keeps itself in a static field and initialises SpUtil. It then initialises the
 * chat SDK with an app id and secret from string resources, and preloads it. The remaining methods
 * only forward to the UserInfoBean singleton and to BaseAppManager.
 */
package com.solrinor;

import android.app.Application;

import com.landaria.echatsdk.core.EChatSDK;
import com.solrinor.activity.R;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.utils.SpUtil;

/**
 * 应用: 启动时准备好SpUtil和在线客服(EChatSDK), 提供登录用户的信息
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code run from the init calls below can already use
        // getInstance; before onCreate it returns null.
        instance = this;
        SpUtil.init(this);
        EChatSDK.init(this, getString(R.string.echat_app_id), getString(R.string.echat_app_secret));
        EChatSDK.preload(this);
    }

    /**
     * 登录的帐号
     */
    public String getUserId_2() {
        return UserInfoBean.getInstance().getUserID();
    }

    public String getToken() {
        return UserInfoBean.getInstance().getToken();
    }

    /**
     * 手机的设备标识
     */
    public String getMac() {
        return UserInfoBean.getInstance().getMacAddress();
    }

    /**
     * "手机号,设备标识"
     */
    public String getUMac() {
        return UserInfoBean.getInstance().getUMac();
    }

    /**
     * 关闭所有Activity, 退出应用
     */
    public void exitApp() {
        BaseAppManager.getInstance().exit();
    }
}
