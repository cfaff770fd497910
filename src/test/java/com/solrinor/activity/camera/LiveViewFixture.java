package com.solrinor.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.AES;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.RandomNum;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A camera in the replacement cloud's store, and the Intent CameraFrag opens its live view with
 * (after the key exchange the login screen makes, and with the device list the cloud returned).
 */
public class LiveViewFixture {

    public static JSONObject camera(String sid, int status) {
        JSONObject camera = new JSONObject();
        camera.put("sid", sid);
        camera.put("name", "Porch " + sid);
        camera.put("status", status);
        camera.put("init", 1);
        camera.put("type", "i2");
        camera.put("version", "1.2");
        for (String flag : new String[] { "lock", "sleepMode", "isFullView", "hideSpeaker", "hideMicrophone", "isShake" }) {
            camera.put(flag, "0");
        }
        return camera;
    }

    public static Intent intentFor(JSONObject camera) throws Exception {
        ApiServer.start();
        exchangeKeys();
        ApiServer.store.devices.put(camera.getString("sid"), camera);
        List<DeviceInfoBean> list = JSON.parseArray("[" + camera.toJSONString() + "]", DeviceInfoBean.class);
        UserInfoBean.getInstance().setDeviceInfoBeanList(list);
        DeviceInfoBean bean = list.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("lock", bean.getLock());
        intent.putExtra("lockPsd", bean.getLockPsd());
        intent.putExtra("publicStatus", "0");
        intent.putExtra("type", bean.getType());
        intent.putExtra("isShake", bean.getIsShake());
        intent.putExtra("sid", bean.getSid());
        intent.putExtra("name", bean.getName());
        intent.putExtra("camera", bean);
        return intent;
    }

    private static void exchangeKeys() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceApI.getInstance().initRSA();
        String exp = ServiceApI.pubKey.getPublicExponent().toString(16);
        String mod = ServiceApI.pubKey.getModulus().toString(16);
        String cv = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        String tm = System.currentTimeMillis() + "";
        SpUtil.putShareData("expLocalPub", exp);
        SpUtil.putShareData("modLocalPub", mod);
        Map<String, String> map = new HashMap<>();
        map.put("cl", "android");
        map.put("cv", cv);
        map.put("pv", "2.0");
        map.put("pk", AES.Encrypt(exp + ":" + mod, SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", "androidithink" + cv + "2.0").substring(0, 16)));
        map.put("tm", tm);
        map.put("token", SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", cv + tm + "2.0" + "android"));
        String salt = RandomNum.genRandomNum(8);
        final boolean[] done = new boolean[1];
        ServiceApI.getInstance().getKey(activity, "live", HttpConstants.Paths.security,
                salt + new Dec_Enc().Encode(ServiceApI.mapToString(map), salt), new RequestListener() {
                    public void requestSuccess(String url, String json, String status, Object tag) {
                        done[0] = true;
                    }

                    public void requestFail(String url, String json, int code, String msg) {
                        done[0] = true;
                    }
                });
        if (!waitFor(() -> done[0])) {
            throw new IllegalStateException("no key exchange");
        }
    }

    /** Idles the main looper until condition holds, at most 15 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
