package com.solrinor.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.stubs.ApiServer.Reply;
import com.solrinor.stubs.ApiStore.Account;
import com.sun.net.httpserver.HttpExchange;
import com.umeng.message.PushAgent;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Alarm and mode endpoints of the replacement API server (stand-in for the vendor's cloud API):
 * {@code getAlarm} (the alarms of the account's cameras and gateways, newest first, a page at a
 * time), {@code updateAlarmStatus}, {@code deleteAlarm} (one by its id, or all with type "all"),
 * {@code markAllMessage}, {@code setMode} (home 1, out 2, off 3, per account) and {@code setDevMode}
 * (a camera's home and out flags). The snapshots the alarm rows show are served from the store
 * under /img/. {@link #push(JSONObject)} sends a new alarm to the app through the push stand-in.
 */
class MessagesApi {
    private static final ApiStore store = ApiServer.store;

    static void register() {
        ApiServer.endpoint("getAlarm", MessagesApi::getAlarm);
        ApiServer.endpoint("updateAlarmStatus", p -> withAccount(p, account -> {
            for (JSONObject alarm : alarmsOf(account)) {
                if (alarm.getString("alarmID").equals(p.get("id"))) {
                    alarm.put("isRead", 0);
                }
            }
        }));
        ApiServer.endpoint("deleteAlarm", p -> withAccount(p, account -> {
            for (JSONObject alarm : alarmsOf(account)) {
                if ("all".equals(p.get("type")) || alarm.getString("alarmID").equals(p.get("id"))) {
                    store.alarms.remove(alarm);
                }
            }
        }));
        ApiServer.endpoint("markAllMessage", p -> withAccount(p, account -> {
            for (JSONObject alarm : alarmsOf(account)) {
                alarm.put("isRead", 0);
            }
        }));
        ApiServer.endpoint("setMode", p -> withAccount(p, account -> account.mode = p.get("mode")));
        ApiServer.endpoint("setDevMode", MessagesApi::setDevMode);
    }

    private interface Change {
        void apply(Account account);
    }

    private static Reply withAccount(Map<String, String> p, Change change) {
        Account account = store.accounts.get(p.getOrDefault("uid", ""));
        if (account == null) {
            return Reply.status("NOUSR");
        }
        change.apply(account);
        return Reply.status("OK");
    }

    /** The alarms of the cameras and gateways bound to account, newest first. */
    private static List<JSONObject> alarmsOf(Account account) {
        Set<String> sids = new HashSet<>();
        for (JSONArray bound : new JSONArray[] { store.boundTo(store.devices, account.uid), store.boundTo(store.gateways, account.uid) }) {
            for (int i = 0; i < bound.size(); i++) {
                sids.add(bound.getJSONObject(i).getString("sid"));
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject alarm : store.alarms) {
            if (sids.contains(alarm.getJSONObject("devInfo").getString("sid"))) {
                list.add(alarm);
            }
        }
        list.sort((a, b) -> b.getString("alarmTime").compareTo(a.getString("alarmTime")));
        return list;
    }

    private static Reply getAlarm(Map<String, String> p) {
        Account account = store.accounts.get(p.getOrDefault("uid", ""));
        if (account == null) {
            return Reply.status("NOUSR");
        }
        List<JSONObject> all = alarmsOf(account);
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("size", "10")));
        int from = Math.max(0, Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            JSONObject alarm = all.get(i).clone();
            String sid = alarm.getJSONObject("devInfo").getString("sid");
            JSONObject device = store.devices.containsKey(sid) ? store.devices.get(sid) : store.gateways.get(sid);
            JSONObject devInfo = (device != null ? device : alarm.getJSONObject("devInfo")).clone();
            if (devInfo.getString("img") != null && store.images.containsKey(devInfo.getString("img"))) {
                String root = System.getProperty("solrinor.api.root");
                devInfo.put("imgServer", root.substring("http://".length(), root.length() - "/app/".length()) + "/img");
            }
            alarm.put("devInfo", devInfo);
            page.add(alarm);
        }
        JSONObject body = new JSONObject();
        body.put("alarmList", page);
        return Reply.ok(body);
    }

    /** mode 1 (home) or 2 (out) of camera sid is set (type add) or cleared (type del). */
    private static Reply setDevMode(Map<String, String> p) {
        JSONObject device = store.devices.get(p.getOrDefault("sid", ""));
        if (!store.accounts.containsKey(p.getOrDefault("uid", "")) || device == null) {
            return Reply.status("NODEV");
        }
        if (!device.containsKey("mode")) {
            device.put("mode", new JSONObject());
        }
        device.getJSONObject("mode").put("1".equals(p.get("mode")) ? "homeMode" : "outMode", "add".equals(p.get("type")));
        return Reply.status("OK");
    }

    /** GET /img/NAME: a snapshot of the store. */
    static void image(HttpExchange exchange) throws java.io.IOException {
        byte[] bytes = store.images.get(exchange.getRequestURI().getPath().substring("/img/".length()));
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    /** Pushes a new alarm to the app, as the cloud does through the push service. */
    static void push(JSONObject alarm) {
        JSONObject device = alarm.getJSONObject("devInfo");
        JSONObject message = new JSONObject();
        message.put("msg_id", alarm.getString("alarmID"));
        message.put("title", device.getString("name"));
        message.put("text", "Alarm at " + alarm.getString("alarmTime"));
        try {
            PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(new org.json.JSONObject(message.toJSONString()));
        } catch (org.json.JSONException e) {
            ApiServer.log("push failed: " + e);
        }
    }
}
