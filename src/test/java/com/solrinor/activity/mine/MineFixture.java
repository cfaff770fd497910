package com.solrinor.activity.mine;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.solrinor.Fixtures;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** An account of the replacement cloud, logged in as the login screen leaves it (its key exchange, login, and what it stores). */
class MineFixture {

    static void logIn(String uid, String password, String savedAccounts) throws Exception {
        ApiServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] reply = new String[2];
        RequestListener listener = new RequestListener() {
            public void requestSuccess(String url, String json, String status, Object tag) {
                reply[0] = json;
                reply[1] = status;
            }

            public void requestFail(String url, String json, int code, String msg) {
                reply[1] = msg;
            }
        };
        Fixtures.exchangeKeys(activity, "HMAC_SALT_PLACEHOLDER", listener);
        Fixtures.waitFor(() -> reply[1] != null);
        reply[1] = null;
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("psd", MD5Util.md5(password));
        map.put("isnew", "1");
        map.put("pcode", ConfigInfo.pcode);
        map.put("token", SHA1Util.hex_hmac_sha1("HMAC_SALT_PLACEHOLDER", uid + password));
        ServiceApI.getInstance().doPostRequest(activity, "login", map, HttpConstants.Paths.login, listener);
        if (!Fixtures.waitFor(() -> reply[1] != null) || !reply[1].equals("OK")) {
            throw new IllegalStateException("login: " + reply[1]);
        }
        SolrinorJsonBean bean = JSON.parseObject(reply[0], SolrinorJsonBean.class);
        UserInfoBean.getInstance().setUserJsonBean(bean.getUserBean());
        UserInfoBean.getInstance().setRelWeixin(bean.getUserBean().getRelWeixin());
        UserInfoBean.getInstance().setMail(bean.getUserBean().getMail());
        UserInfoBean.getInstance().setShowSecureEmail(bean.getUserBean().getShowSecureEmail());
        UserInfoBean.getInstance().setShowDisableUser(bean.getUserBean().getShowDisableUser());
        SpUtil.putShareData("USER_id", uid);
        UserInfoBean.getInstance().setUserPass(MD5Util.md5(password));
        SpUtil.putShareData("token", bean.getUserBean().getToken());
        SpUtil.putShareData("userName_userpass", savedAccounts);
    }
}
