package com.solrinor.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.stubs.ApiServer.Reply;
import com.solrinor.stubs.ApiStore.Account;
import com.solrinor.utils.SHA1Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera settings endpoints of the replacement API server (stand-in for the vendor's cloud API).
 * Each one changes the device entry of the store, so a screen opened again shows the change (the
 * gateway paths, the remark and the terminals are GatewayApi's). Commands that the cloud would hand
 * to the camera answer NODEV for an unknown sid and OFFLINE for a device whose status is 0;
 * cloud-side changes (name, sharing, deletion, lock clearing) need only the device. An SD card
 * format is a job of the store: it reports FORMATING with a growing percentage over
 * {@link #formatMillis}, then SUCCESS. A camera updated restarts: it is back online after
 * {@link #restartMillis}. {@code getSimInfo} is the 4G card's web page, which the app opens in a
 * WebView.
 */
public class SettingsApi {
    private static final ApiStore store = ApiServer.store;
    /** How long the stand-in camera takes to format its SD card. */
    static long formatMillis = 3000;
    /** How long the stand-in camera takes to restart after a firmware update. */
    static long restartMillis = 5000;
    /** Users a camera may be shared with, its admin aside. */
    static final int MAX_SHARED = 5;
    /** The key the app's lock screens sign a pattern with; the cloud keeps the signed pattern. */
    private static final String LOCK_KEY = "LOCK_KEY_PLACEHOLDER";

    interface Change {
        Reply apply(Map<String, String> p, JSONObject device) throws Exception;
    }

    static void register() {
        String[][] switches = { { "setLed", "ledStatus" }, { "setOsd", "osdStat" }, { "setSleepMode", "sleepMode" },
                { "setDevUpload", "uploadPicStatus" }, { "setVoice", "soundLeadStatus" }, { "setAlarm", "alarmStatus" },
                { "setAlarmSound", "alarmSoundStatus" }, { "setTrack", "traceStat" }, { "setAsd", "asdStat" },
                { "setBcd", "bcdStat" }, { "setLamp", "lampStatus" }, { "setLampAlarm", "alarmLampStatus" },
                { "setLocalStore", "storeStatus" }, { "setStoreDynamic", "isAutoImgQuality" }, { "setLock", "lock" } };
        for (String[] s : switches) {
            command(s[0], store.devices, (p, d) -> onOff(p, d, s[1]));
        }
        String[][] values = { { "setFlip", "status", "flipStat" }, { "setSeason", "season", "season" },
                { "setTime", "zone", "timeZone" }, { "setAlarmGrade", "status", "alarmGrade" },
                { "setSpeakerVolume", "status", "volume" }, { "setMicVolume", "status", "micVolume" },
                { "setLocalStoreQuality", "quality", "definition" }, { "setDayNight", "status", "dayNight" } };
        for (String[] v : values) {
            command(v[0], store.devices, (p, d) -> copy(p, v[1], d, v[2]));
        }
        command("setAlarmTime", store.devices, (p, d) -> hours(p, d, "alarmStartTime", "alarmEndTime"));
        command("setLampTime", store.devices, (p, d) -> hours(p, d, "lampStartTime", "lampEndTime"));
        command("setAlarmArea", store.devices, SettingsApi::area);
        cloud("devName", (p, d) -> copy(p, "name", d, "name"));
        command("updateDev", store.devices, SettingsApi::update);
        command("setOffLine", store.devices, SettingsApi::offline);
        command("setLockPsd", store.devices, (p, d) -> {
            if (p.get("psd") == null || p.get("psd").isEmpty()) {
                return Reply.status("ERROR");
            }
            d.put("lock", "1");
            d.put("lockPsd", SHA1Util.hex_hmac_sha1(LOCK_KEY, p.get("psd")));
            return Reply.ok(new JSONObject());
        });
        cloud("clearLock", (p, d) -> {
            d.put("lock", "-1");
            d.put("lockPsd", "");
            return Reply.ok(new JSONObject());
        });
        command("setRtspInfo", store.devices, (p, d) -> password(p) ? copy(p, "rtsp", d, "rtspPassword") : Reply.status("ERRORPSD"));
        command("setSDCardFormat", store.devices, SettingsApi::format);
        command("checkSDCardFormat", store.devices, SettingsApi::checkFormat);
        cloud("bindUserList", (p, d) -> Reply.ok(users(p.get("sid"))));
        cloud("addUser", SettingsApi::addUser);
        cloud("deleteBindUser", SettingsApi::deleteUser);
        cloud("deleteDev", SettingsApi::deleteDev);
        command("getSongList", store.devices, (p, d) -> {
            JSONObject body = new JSONObject();
            body.put("albumList", d.getJSONArray("albumList"));
            return Reply.ok(body);
        });
        command("playSong", store.devices, SettingsApi::playSong);
        cloud("getSimInfo", SettingsApi::simPage);
        cloud("getSimCombo", (p, d) -> d.containsKey("simInfoBean") ? Reply.ok(sim(d)) : Reply.text("{\"code\":1,\"msg\":\"No SIM card\"}"));
        cloud("simComboPay", SettingsApi::order);
    }

    /** Gives camera every setting the settings screens show (an online i2 camera with an SD card) and returns it. */
    public static JSONObject seed(JSONObject camera) {
        String[][] values = { { "remark", "" }, { "innerIP", "192.168.1.20" }, { "macAddress", "00:11:22:33:44:55" },
                { "wifiName", "home" }, { "latestVersion", "" }, { "alarmStatus", "1" }, { "alarmSoundStatus", "0" },
                { "alarmStartTime", "0" }, { "alarmEndTime", "0" }, { "alarmGrade", "2" }, { "sdcardStatus", "1" },
                { "sdcardTotal", "8589934592" }, { "sdcardAvailable", "4294967296" }, { "volume", "2" }, { "micVolume", "2" },
                { "lampStatus", "0" }, { "alarmLampStatus", "0" }, { "lampStartTime", "18" }, { "lampEndTime", "6" },
                { "storeStatus", "1" }, { "isAutoImgQuality", "0" }, { "definition", "2" }, { "dayNight", "0" },
                { "flipStat", "0" }, { "season", "0" }, { "ledStatus", "1" }, { "osdStat", "1" }, { "uploadPicStatus", "0" },
                { "soundLeadStatus", "1" }, { "offlineModelStatus", "0" }, { "timeZone", "GMT+08:00" } };
        for (String[] v : values) {
            camera.put(v[0], v[1]);
        }
        for (String flag : new String[] { "showLED", "showOsd", "showSleepMode", "showSetVolume", "showMicVolume",
                "showDayNight", "showDevUpload", "showSound", "showAlarm", "showAlarmGrade", "showTrace", "showAsd", "showBcd",
                "showLamp", "showLocalStore", "showDynamicStore", "showOffLineModel", "showFlipStat", "showRtspPassword",
                "showSetTime", "showChangeWifi", "showSetSeason", "showSongList", "showSetSDCardFormat",
                "showRealTimeUpdte", "showSet4G" }) {
            camera.put(flag, "1");
        }
        camera.put("showAlarmArea", 1);
        camera.put("showTerminal", "0");
        camera.put("albumList", JSON.parseArray("[{'albumName':'Lullabies','songList':[{'eId':'S1','songName':'Twinkle'},"
                + "{'eId':'S2','songName':'Brahms'}]}]"));
        return camera;
    }

    /** An endpoint on a device of from that the camera itself must carry out. */
    private static void command(String name, Map<String, JSONObject> from, Change change) {
        ApiServer.endpoint(name, p -> {
            JSONObject device = from.get(p.getOrDefault("sid", ""));
            if (device == null) {
                return Reply.status("NODEV");
            }
            if (device.getIntValue("status") == 0) {
                return Reply.status("OFFLINE");
            }
            return change.apply(p, device);
        });
    }

    /** An endpoint the cloud answers alone, on a camera or a gateway. */
    private static void cloud(String name, Change change) {
        ApiServer.endpoint(name, p -> {
            String sid = p.getOrDefault("sid", "");
            JSONObject device = store.devices.containsKey(sid) ? store.devices.get(sid) : store.gateways.get(sid);
            return device == null ? Reply.status("NODEV") : change.apply(p, device);
        });
    }

    private static Reply onOff(Map<String, String> p, JSONObject device, String field) {
        String status = p.getOrDefault("status", "");
        if (!status.equals("on") && !status.equals("off")) {
            return Reply.status("ERROR");
        }
        device.put(field, status.equals("on") ? "1" : "0");
        return Reply.ok(new JSONObject());
    }

    private static Reply copy(Map<String, String> p, String param, JSONObject device, String field) {
        String value = p.get(param);
        if (value == null || value.isEmpty()) {
            return Reply.status("ERROR");
        }
        device.put(field, value);
        return Reply.ok(new JSONObject());
    }

    /** Whole hours 0..23; equal hours mean all day. */
    private static Reply hours(Map<String, String> p, JSONObject device, String startField, String endField) {
        try {
            int start = Integer.parseInt(p.get("start"));
            int end = Integer.parseInt(p.get("end"));
            if (start < 0 || start > 23 || end < 0 || end > 23) {
                return Reply.status("ERROR");
            }
            device.put(startField, start + "");
            device.put(endField, end + "");
            return Reply.ok(new JSONObject());
        } catch (NumberFormatException e) {
            return Reply.status("ERROR");
        }
    }

    /** The camera reports itself as updating (status 2), then restarts online running the latest version. */
    private static Reply update(Map<String, String> p, JSONObject device) {
        String latest = device.getString("latestVersion");
        if (latest == null || latest.isEmpty()) {
            return Reply.status("ERROR");
        }
        device.put("status", 2);
        device.put("version", latest);
        device.put("latestVersion", "");
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                device.put("status", 1);
            }
        }, restartMillis);
        return Reply.ok(new JSONObject());
    }

    /** The alarm area: the first and last columns and rows of the picture's grid (ChoiceBorderView's cells). */
    private static Reply area(Map<String, String> p, JSONObject device) {
        String[][] fields = { { "widthStart", "alarmStartWIndex" }, { "widthEnd", "alarmEndWIndex" },
                { "heightStart", "alarmStartHIndex" }, { "heightEnd", "alarmEndHIndex" } };
        JSONObject area = new JSONObject();
        for (String[] f : fields) {
            try {
                area.put(f[1], Integer.parseInt(p.get(f[0])));
            } catch (NumberFormatException e) {
                return Reply.status("ERROR");
            }
        }
        device.putAll(area);
        return Reply.ok(new JSONObject());
    }

    private static Reply offline(Map<String, String> p, JSONObject device) {
        if (!"1".equals(device.getString("sdcardStatus"))) {
            return Reply.status("NOSDCARD");
        }
        device.put("offlineModelStatus", "on".equals(p.get("status")) ? "1" : "0");
        return copy(p, "quality", device, "definition");
    }

    /** psd is the MD5 of the password of the account uid. */
    private static boolean password(Map<String, String> p) {
        Account account = store.accounts.get(p.getOrDefault("uid", ""));
        return account != null && account.psd.equals(p.get("psd"));
    }

    private static Reply format(Map<String, String> p, JSONObject device) {
        if (!password(p)) {
            return Reply.status("ERRORPSD");
        }
        if (!"1".equals(device.getString("sdcardStatus"))) {
            return Reply.status("NOSDCARD");
        }
        device.put("formatStarted", System.currentTimeMillis());
        return Reply.ok(new JSONObject());
    }

    private static Reply checkFormat(Map<String, String> p, JSONObject device) {
        if (!device.containsKey("formatStarted")) {
            return Reply.status("NOFORMAT");
        }
        long elapsed = System.currentTimeMillis() - device.getLongValue("formatStarted");
        if (elapsed >= formatMillis) {
            device.remove("formatStarted");
            device.put("sdcardAvailable", device.getString("sdcardTotal"));
            return Reply.status("SUCCESS");
        }
        JSONObject info = new JSONObject();
        info.put("fomatPercent", elapsed * 100 / formatMillis + "");
        JSONObject body = new JSONObject();
        body.put("info", info);
        return Reply.of("FORMATING", body);
    }

    /** status play or stop a song eid of the camera's albums; the camera keeps the one playing. */
    private static Reply playSong(Map<String, String> p, JSONObject device) {
        JSONArray albums = device.getJSONArray("albumList");
        for (int i = 0; albums != null && i < albums.size(); i++) {
            for (Object song : albums.getJSONObject(i).getJSONArray("songList")) {
                if (((JSONObject) song).getString("eId").equals(p.get("eid"))) {
                    device.put("playingSong", "play".equals(p.get("status")) ? p.get("eid") : "");
                    return Reply.ok(new JSONObject());
                }
            }
        }
        return Reply.status("ERROR");
    }

    /** {"devBean":{"simInfoBean":...}}: the device's SIM card, its plans and its orders. */
    private static JSONObject sim(JSONObject device) {
        JSONObject devBean = new JSONObject();
        devBean.put("simInfoBean", device.getJSONObject("simInfoBean"));
        JSONObject body = new JSONObject();
        body.put("devBean", devBean);
        return body;
    }

    /** The 4G card's page: the camera's SIM, its data used and its data in all. */
    private static Reply simPage(Map<String, String> p, JSONObject device) {
        JSONObject sim = device.getJSONObject("simInfoBean");
        String figures = sim == null ? "<p>No SIM card</p>"
                : "<p>ICCID " + device.getString("iccid") + "</p><p>Used " + sim.get("used") + " MB of " + sim.get("total") + " MB</p>";
        return Reply.text("<html><head><title>4G card</title></head><body>" + figures + "</body></html>");
    }

    /** Records an order for the plan comboId in the card's list of orders; no payment service is asked, so it stays unpaid. */
    private static Reply order(Map<String, String> p, JSONObject device) {
        JSONObject sim = device.getJSONObject("simInfoBean");
        if (sim == null) {
            return Reply.status("ERROR");
        }
        for (String kind : new String[] { "yearCombos", "seasonCombos", "monthCombos" }) {
            for (Object c : sim.getJSONArray(kind) == null ? new JSONArray() : sim.getJSONArray(kind)) {
                JSONObject combo = (JSONObject) c;
                if (combo.getString("comboId").equals(p.get("comboId"))) {
                    JSONObject order = new JSONObject();
                    order.put("orderNumber", p.get("sid") + "-" + (sim.getJSONArray("orderList").size() + 1));
                    order.put("comboName", combo.getString("comboName"));
                    order.put("rechargeTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
                    order.put("status", "Unpaid (" + p.get("payType") + ")");
                    sim.getJSONArray("orderList").add(order);
                    return Reply.ok(new JSONObject());
                }
            }
        }
        return Reply.status("ERROR");
    }

    private static JSONObject users(String sid) {
        JSONObject body = new JSONObject();
        body.put("userList", new JSONArray(new ArrayList<Object>(store.boundUsers.getOrDefault(sid, new ArrayList<>()))));
        return body;
    }

    private static JSONObject bound(String sid, String uid) {
        for (JSONObject user : store.boundUsers.getOrDefault(sid, new ArrayList<>())) {
            if (user.getString("uid").equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private static Reply addUser(Map<String, String> p, JSONObject device) {
        String sid = p.get("sid");
        String name = p.getOrDefault("name", "");
        if (!store.accounts.containsKey(name)) {
            return Reply.status("NOUSER");
        }
        if (bound(sid, name) != null) {
            return Reply.status("REPEAT");
        }
        List<JSONObject> users = store.boundUsers.getOrDefault(sid, new ArrayList<>());
        if (users.stream().filter(u -> u.getIntValue("isAdmin") != 1).count() >= MAX_SHARED) {
            return Reply.status("OUTMAX");
        }
        store.bind(sid, name, false);
        return Reply.ok(users(sid));
    }

    private static Reply deleteUser(Map<String, String> p, JSONObject device) {
        JSONObject user = bound(p.get("sid"), p.getOrDefault("name", ""));
        if (user == null || user.getIntValue("isAdmin") == 1) {
            return Reply.status("NOUSER");
        }
        store.boundUsers.get(p.get("sid")).remove(user);
        return Reply.ok(users(p.get("sid")));
    }

    /** The admin deletes the camera; anyone else only stops sharing it. */
    private static Reply deleteDev(Map<String, String> p, JSONObject device) {
        if (!password(p)) {
            return Reply.status("ERRORPSD");
        }
        String sid = p.get("sid");
        JSONObject user = bound(sid, p.get("uid"));
        if (user == null) {
            return Reply.status("NODEV");
        }
        if (user.getIntValue("isAdmin") == 1) {
            store.devices.remove(sid);
            store.boundUsers.remove(sid);
        } else {
            store.boundUsers.get(sid).remove(user);
        }
        return Reply.ok(new JSONObject());
    }
}
