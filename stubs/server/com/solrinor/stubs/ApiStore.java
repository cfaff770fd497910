package com.solrinor.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.utils.MD5Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * In-memory data of the replacement API server (part of the stand-in for the vendor's cloud API):
 * accounts, devices and gateways (JSON as the app's DeviceInfoBean reads it, by sid), the users bound
 * to each of them, terminals by gateway sid, alarms, and the codes sent by mail or SMS.
 * Tests seed it and {@link #reset()} it.
 */
public class ApiStore {

    public static class Account {
        public String uid;
        public String psd;
        public String mail = "";
        public String phoneNumber = "";
        public String mode = "1";
        public String relWeixin = "0";
        /** "0" hides Home's first tab, or its gateway tab */
        public String showIndex = "1";
        public String showGateway = "1";
        /** the linked WeChat account, "" when none */
        public String unionid = "";
        /** security question id ("1".."12") -> answer */
        public final Map<String, String> answers = new LinkedHashMap<>();

        public Account password(String password) {
            psd = MD5Util.md5(password);
            return this;
        }
    }

    /** A code sent by mail or SMS to {@code to}. */
    public static class SentCode {
        public final String code;
        public final String to;
        public final long time = System.currentTimeMillis();

        SentCode(String code, String to) {
            this.code = code;
            this.to = to;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> gateways = new ConcurrentHashMap<>();
    /** sid -> bound users, each {"uid":..,"isAdmin":1|0} */
    public final Map<String, List<JSONObject>> boundUsers = new ConcurrentHashMap<>();
    public final Map<String, List<JSONObject>> terminals = new ConcurrentHashMap<>();
    public final List<JSONObject> alarms = new CopyOnWriteArrayList<>();
    /** the system notices, newest first: {"id","type","title","abs","content","date","url"} */
    public final List<JSONObject> notices = new CopyOnWriteArrayList<>();
    /** uid -> last code sent by mail or SMS */
    public final Map<String, SentCode> codes = new ConcurrentHashMap<>();
    /** uid -> code of a password recovery in progress */
    public final Map<String, String> recoverCodes = new ConcurrentHashMap<>();
    /** uid -> code of a passed security-question check (lets updateQuestion change them) */
    public final Map<String, String> questionCodes = new ConcurrentHashMap<>();
    /** uid -> push id of the phone it is logged in on (commitApn) */
    public final Map<String, String> pushIds = new ConcurrentHashMap<>();
    /** snapshot name (a device's "img") -> picture bytes, served under /img/ */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicInteger lastAlarmId = new AtomicInteger(100);
    /** bind code -> the camera that reported it, {"sid":..,"type":..} (NewCameraStandIn) */
    public final Map<String, JSONObject> reportedCodes = new ConcurrentHashMap<>();

    public synchronized void reset() {
        accounts.clear();
        devices.clear();
        gateways.clear();
        boundUsers.clear();
        terminals.clear();
        alarms.clear();
        notices.clear();
        codes.clear();
        recoverCodes.clear();
        questionCodes.clear();
        pushIds.clear();
        reportedCodes.clear();
        images.clear();
    }

    /**
     * Adds an unread alarm of camera or gateway device at time ("yyyy-MM-dd HH:mm:ss"; a gateway's
     * is a terminal alarm, a camera's has a clip on its SD card) and pushes it to the app.
     */
    public JSONObject addAlarm(JSONObject device, String time) {
        boolean terminal = gateways.containsKey(device.getString("sid"));
        JSONObject alarm = new JSONObject();
        alarm.put("alarmID", String.valueOf(lastAlarmId.incrementAndGet()));
        alarm.put("alarmTime", time);
        alarm.put("isRead", 1);
        alarm.put("isDownload", terminal ? 0 : 1);
        alarm.put("isTerminalAlarm", terminal ? 1 : 0);
        alarm.put("devInfo", device);
        alarms.add(alarm);
        MessagesApi.push(alarm);
        return alarm;
    }

    public Account addAccount(String uid, String password) {
        Account account = new Account().password(password);
        account.uid = uid;
        accounts.put(uid, account);
        return account;
    }

    public void bind(String sid, String uid, boolean admin) {
        JSONObject user = new JSONObject();
        user.put("uid", uid);
        user.put("isAdmin", admin ? 1 : 0);
        boundUsers.computeIfAbsent(sid, k -> new CopyOnWriteArrayList<>()).add(user);
    }

    /** The devices (or gateways) bound to uid, as a JSON array. */
    public JSONArray boundTo(Map<String, JSONObject> from, String uid) {
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : from.entrySet()) {
            for (JSONObject user : boundUsers.getOrDefault(entry.getKey(), new ArrayList<>())) {
                if (uid.equals(user.getString("uid"))) {
                    list.add(entry.getValue());
                }
            }
        }
        return new JSONArray(new ArrayList<Object>(list));
    }
}
