package com.solrinor.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.stubs.ApiServer.Reply;
import com.solrinor.stubs.ApiStore.Account;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Endpoints of the replacement API server (stand-in for the vendor's cloud API) that the start
 * screen and the camera list use: {@code devList} (an account's cameras, a page at a time),
 * {@code publicCamer} (the demo cameras: those bound to the public account 13800138000) and
 * {@code commitApn} (the push id of the phone, kept per account), and {@link #seed()}, the data
 * that the app's start offers a user.
 */
public class LauncherApi {
    /** The account the demo list is read with (DemoActivity's uid). */
    static final String PUBLIC_UID = "13800138000";
    private static final ApiStore store = ApiServer.store;

    static void register() {
        ApiServer.endpoint("devList", LauncherApi::devList);
        ApiServer.endpoint("publicCamer", p -> {
            JSONObject body = new JSONObject();
            body.put("result", store.boundTo(store.devices, PUBLIC_UID));
            return Reply.ok(body);
        });
        ApiServer.endpoint("commitApn", LauncherApi::commitApn);
    }

    private static Reply devList(Map<String, String> p) {
        Account account = store.accounts.get(p.getOrDefault("uid", ""));
        if (account == null) {
            return Reply.status("NOUSR");
        }
        JSONArray all = store.boundTo(store.devices, account.uid);
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("size", "1000")));
        int from = Math.max(0, Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            page.add(all.get(i));
        }
        JSONObject userBean = new JSONObject();
        userBean.put("uid", account.uid);
        userBean.put("relWeixin", account.relWeixin);
        JSONObject body = new JSONObject();
        body.put("userBean", userBean);
        body.put("result", page);
        return Reply.ok(body);
    }

    /** action in: the phone's push id pid is registered for uid; out: it is removed. */
    private static Reply commitApn(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        if (!store.accounts.containsKey(uid)) {
            return Reply.status("NOUSR");
        }
        String pid = p.get("pid");
        if ("in".equals(p.get("action")) && pid != null && !pid.isEmpty()) {
            store.pushIds.put(uid, pid);
        } else if ("out".equals(p.get("action"))) {
            store.pushIds.remove(uid);
        } else {
            return Reply.status("ERROR");
        }
        return Reply.status("OK");
    }

    /** A camera as the app's DeviceInfoBean reads it; status 1 online, 0 offline. */
    public static JSONObject camera(String sid, String name, int status) {
        JSONObject camera = new JSONObject();
        camera.put("sid", sid);
        camera.put("name", name);
        camera.put("status", status);
        camera.put("init", 1);
        camera.put("type", "i2");
        camera.put("version", "1.2");
        for (String flag : new String[] { "sleepMode", "isFullView", "hideSpeaker", "hideMicrophone", "isShake" }) {
            camera.put(flag, "0");
        }
        camera.put("lock", "-1");// no lock pattern set up yet
        camera.put("mode", new JSONObject());
        camera.put("remark", "");
        camera.put("publicStatus", "0");
        return camera;
    }

    /**
     * What the app's start offers: an account (its name and password are returned, "name/password")
     * with two cameras, one online (its live view streams from the stand-in camera; it holds a 4G
     * card) and one offline, a gateway, an unread alarm of each camera and a terminal alarm of the
     * gateway, and two public demo cameras.
     */
    public static String seed() {
        String uid = "demo";
        String password = "demo1234";
        store.addAccount(uid, password);
        JSONObject porch = camera("CAM001", "Porch", 1);
        JSONObject garage = camera("CAM002", "Garage", 0);
        porch.put("iccid", "89860012345678901234");
        porch.put("simInfoBean", JSON.parseObject("{'used':250,'total':1000,'newComboEffectiveDate':'2027-01-01',"
                + "'yearCombos':[{'comboId':7,'comboName':'12 GB a year','originalPrice':99}],'seasonCombos':[],'monthCombos':[],"
                + "'orderList':[]}"));
        JSONObject gateway = camera("GW001", "Hall gateway", 1);
        gateway.put("type", "gateway");
        for (JSONObject device : new JSONObject[] { porch, garage }) {
            store.devices.put(device.getString("sid"), SettingsApi.seed(device));
            store.bind(device.getString("sid"), uid, true);
        }
        store.gateways.put("GW001", gateway);
        GatewayApi.seed(gateway);
        store.bind("GW001", uid, true);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int n = 0;
        for (JSONObject device : new JSONObject[] { porch, garage, gateway }) {
            JSONObject alarm = new JSONObject();
            alarm.put("alarmID", String.valueOf(++n));
            alarm.put("alarmTime", format.format(new Date(System.currentTimeMillis() - n * 3600000L)));
            alarm.put("isRead", 1);
            alarm.put("isDownload", 0);
            alarm.put("isTerminalAlarm", device == gateway ? 1 : 0);
            alarm.put("devInfo", device);
            alarm.put("uid", uid);
            store.alarms.add(alarm);
        }
        for (JSONObject device : new JSONObject[] { camera("PUB001", "Demo street", 1), camera("PUB002", "Demo shop", 1) }) {
            store.devices.put(device.getString("sid"), device);
            store.bind(device.getString("sid"), PUBLIC_UID, false);
        }
        NoticeApi.seed();
        return uid + "/" + password;
    }
}
