package com.solrinor.activity.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.SettingsApi;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The camera settings screens' world: an account of the replacement cloud logged in as the login
 * screen does it, a camera of the store bound to it as admin, and its settings screens opened with
 * the camera as the device list holds it.
 */
public class SettingsFixture {
    public static final String UID = "owner";
    public static final String PASSWORD = "secret1";

    /** Starts the server, makes the account and logs in with it. */
    public static void login() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        LiveViewFixture.exchangeKeys();
        ApiServer.store.addAccount(UID, PASSWORD);
        logIn(UID, PASSWORD);
    }

    /** Logs the account uid in as the login screen does, and keeps what it keeps. */
    public static void logIn(String uid, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("psd", MD5Util.md5(password));
        final String[] reply = new String[1];
        ServiceApI.getInstance().doPostRequest(Robolectric.buildActivity(Activity.class).setup().get(), "test", params,
                HttpConstants.Paths.login, new RequestListener() {
                    public void requestSuccess(String url, String json, String status, Object tag) {
                        reply[0] = json;
                    }

                    public void requestFail(String url, String json, int code, String msg) {
                    }
                });
        if (!Fixtures.waitFor(() -> reply[0] != null)) {
            throw new IllegalStateException("no login");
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
    }

    /** An online camera with every setting the screens show, bound to the account as admin. */
    public static JSONObject camera(String sid) {
        JSONObject camera = LiveViewFixture.camera(sid, 1);
        SettingsApi.seed(camera);
        ApiServer.store.devices.put(sid, camera);
        ApiServer.store.bind(sid, UID, true);
        return camera;
    }

    /** The camera as the device list reads it from the store now. */
    public static DeviceInfoBean bean(String sid) {
        return JSON.parseObject(entry(sid).toJSONString(), DeviceInfoBean.class);
    }

    private static JSONObject entry(String sid) {
        return ApiServer.store.devices.containsKey(sid) ? ApiServer.store.devices.get(sid) : ApiServer.store.gateways.get(sid);
    }

    /** Opens screen for the camera sid of the store, as CameraSettingsActivity does (extra "camera"). */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, String sid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("camera", bean(sid));
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Picks the choice with text in the dialog on top and presses its OK button. */
    public static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = findGroup(dialog);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                button.performClick();
            }
        }
        dialog.findViewById(R.id.btnRight).performClick();
    }

    private static RadioGroup findGroup(Dialog dialog) {
        android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(R.id.tvMessage).getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RadioGroup) {
                return (RadioGroup) content.getChildAt(i);
            }
        }
        throw new IllegalStateException("no choices in the dialog");
    }

    public static boolean toastShows(String text) throws InterruptedException {
        return Fixtures.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until field of the stored device (or gateway) sid holds value. */
    public static boolean stored(String sid, String field, String value) throws InterruptedException {
        return Fixtures.waitFor(() -> entry(sid) != null && value.equals(entry(sid).getString(field)));
    }
}
