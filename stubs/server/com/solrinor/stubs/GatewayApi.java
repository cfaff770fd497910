package com.solrinor.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.stubs.ApiServer.Reply;
import com.solrinor.stubs.ApiStore.Account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gateway and terminal endpoints of the replacement API server (stand-in for the vendor's cloud
 * API), over the store's gateways (by sid) and their terminals: the gateway list with its
 * terminals, the gateway alarm and its hours, names and remark, deleting a gateway (the account's
 * password checked), adding, renaming, switching, binding and deleting terminals, and the
 * relations of a terminal to the others. A gateway with status 0 is OFFLINE to every command.
 */
class GatewayApi {
    private static final ApiStore store = ApiServer.store;
    /** How long a terminal takes to answer a bind request. */
    static long bindAnswerMillis = 1000;

    static void register() {
        ApiServer.endpoint("getGatewayList", GatewayApi::getGatewayList);
        ApiServer.endpoint("setGatewayAlarm", p -> onGateway(p, g -> g.put("alarmStatus", "on".equals(p.get("status")) ? "1" : "0")));
        ApiServer.endpoint("setGatewayAlarmTime", p -> onGateway(p, g -> {
            g.put("alarmStartTime", String.valueOf(Integer.parseInt(p.get("start"))));
            g.put("alarmEndTime", String.valueOf(Integer.parseInt(p.get("end"))));
        }));
        ApiServer.endpoint("changeGatewayName", p -> onGateway(p, g -> g.put("name", p.get("name"))));
        ApiServer.endpoint("devRemark", GatewayApi::devRemark);
        ApiServer.endpoint("deleteGateway", GatewayApi::deleteGateway);
        ApiServer.endpoint("addTerminal", GatewayApi::addTerminal);
        ApiServer.endpoint("setTerminalName", p -> onTerminal(p, t -> t.put("name", p.get("name"))));
        ApiServer.endpoint("controlTerminal", p -> onTerminal(p, t -> t.put("state", p.get("ocode"))));
        ApiServer.endpoint("bindTerminal", GatewayApi::bindTerminal);
        ApiServer.endpoint("deleteTerminal", p -> onTerminal(p, t -> terminals(p.get("sid")).remove(t)));
        ApiServer.endpoint("getTerminalList", GatewayApi::getTerminalList);
        ApiServer.endpoint("addTerminalRel", p -> relate(p, true));
        ApiServer.endpoint("delTerminalRel", p -> relate(p, false));
    }

    private interface Change {
        void apply(JSONObject item);
    }

    /** The gateways bound to uid, each with its terminals. */
    private static Reply getGatewayList(Map<String, String> p) {
        JSONArray result = new JSONArray();
        for (Object gateway : store.boundTo(store.gateways, p.getOrDefault("uid", ""))) {
            JSONObject copy = new JSONObject(new HashMap<>((JSONObject) gateway));
            copy.put("terminal", terminals(copy.getString("sid")));
            result.add(copy);
        }
        JSONObject body = new JSONObject();
        body.put("result", result);
        return Reply.ok(body);
    }

    private static Reply onGateway(Map<String, String> p, Change change) {
        JSONObject gateway = store.gateways.get(p.getOrDefault("sid", ""));
        if (gateway == null) {
            return Reply.status("NODEV");
        }
        if (gateway.getIntValue("status") == 0) {
            return Reply.status("OFFLINE");
        }
        try {
            change.apply(gateway);
        } catch (NoTerminal e) {
            return Reply.status("NOTER");
        }
        return Reply.status("OK");
    }

    /** The terminal sn of the gateway sid: NODEV, OFFLINE or NOTER when it cannot be reached. */
    private static Reply onTerminal(Map<String, String> p, Change change) {
        return onGateway(p, g -> {
            JSONObject terminal = terminal(p.get("sid"), p.get("sn"));
            if (terminal == null) {
                throw new NoTerminal();
            }
            change.apply(terminal);
        });
    }

    private static class NoTerminal extends RuntimeException {
    }

    static List<JSONObject> terminals(String sid) {
        return store.terminals.computeIfAbsent(sid, k -> new CopyOnWriteArrayList<>());
    }

    private static JSONObject terminal(String sid, String sn) {
        for (JSONObject terminal : terminals(sid)) {
            if (terminal.getString("sn").equals(sn)) {
                return terminal;
            }
        }
        return null;
    }

    /** A remark is kept on a camera or a gateway. */
    private static Reply devRemark(Map<String, String> p) {
        JSONObject device = store.devices.getOrDefault(p.getOrDefault("sid", ""), store.gateways.get(p.getOrDefault("sid", "")));
        if (device == null) {
            return Reply.status("NODEV");
        }
        device.put("remark", p.get("remark"));
        return Reply.status("OK");
    }

    /** psd is the MD5 of the account's password. */
    private static Reply deleteGateway(Map<String, String> p) {
        Account account = store.accounts.get(p.getOrDefault("uid", ""));
        if (account == null || !account.psd.equals(p.get("psd"))) {
            return Reply.status("ERRORPSD");
        }
        String sid = p.getOrDefault("sid", "");
        if (store.gateways.remove(sid) == null) {
            return Reply.status("NODEV");
        }
        store.terminals.remove(sid);
        store.boundUsers.remove(sid);
        return Reply.status("OK");
    }

    private static Reply addTerminal(Map<String, String> p) {
        String sid = p.getOrDefault("sid", "");
        String sn = p.getOrDefault("sn", "");
        Reply reply = onGateway(p, g -> {
        });
        if (!reply.status.equals("OK")) {
            return reply;
        }
        if (terminal(sid, sn) != null) {
            return Reply.status("REPEAT");
        }
        JSONObject terminal = terminal(sn, p.get("code"), p.get("name"));
        terminal.put("mcode", p.getOrDefault("mcode", ""));
        terminals(sid).add(terminal);
        return reply;
    }

    /** The first request reaches the terminal (WAIT); once it has answered, OK. */
    private static Reply bindTerminal(Map<String, String> p) {
        Reply reply = onTerminal(p, t -> t.putIfAbsent("bindAsked", System.currentTimeMillis()));
        if (!reply.status.equals("OK")) {
            return reply;
        }
        JSONObject terminal = terminal(p.get("sid"), p.get("sn"));
        if (System.currentTimeMillis() - terminal.getLongValue("bindAsked") < bindAnswerMillis) {
            return Reply.status("WAIT");
        }
        terminal.put("bound", "1");
        return reply;
    }

    private static Reply getTerminalList(Map<String, String> p) {
        Reply reply = onGateway(p, g -> {
        });
        if (!reply.status.equals("OK")) {
            return reply;
        }
        JSONObject gateway = new JSONObject();
        gateway.put("terminal", terminals(p.get("sid")));
        JSONObject body = new JSONObject();
        body.put("gateway", gateway);
        return Reply.ok(body);
    }

    /** main/sub (or mainsn/subsn): sub is related to main (isaomrel "1") or no longer ("0"). */
    private static Reply relate(Map<String, String> p, boolean relate) {
        String main = p.getOrDefault("main", p.get("mainsn"));
        String sub = p.getOrDefault("sub", p.get("subsn"));
        Map<String, String> of = new HashMap<>(p);
        of.put("sn", sub);
        return onTerminal(of, t -> {
            if (terminal(p.get("sid"), main) == null) {
                throw new NoTerminal();
            }
            t.put("isaomrel", relate ? "1" : "0");
            t.put("rel", relate ? main : "");
        });
    }

    /** What the cloud gives every gateway: its alarm on from 8 to 20, its address and remark. */
    static void fields(JSONObject gateway) {
        gateway.put("alarmStatus", "1");
        gateway.put("alarmStartTime", "8");
        gateway.put("alarmEndTime", "20");
        gateway.put("innerIP", "127.0.0.1");
        gateway.put("macAddress", "00:11:22:33:44:55");
        gateway.put("remark", "");
    }

    /** Gives gateway what the gateway screens show, and a siren, a socket, a water detector and a door sensor. */
    static void seed(JSONObject gateway) {
        fields(gateway);
        List<JSONObject> list = terminals(gateway.getString("sid"));
        list.add(terminal("T104001", "104", "Siren"));
        list.add(terminal("T105001", "105", "Socket"));
        list.add(terminal("T010001", "010", "Water detector"));
        list.add(terminal("T001001", "001", "Door sensor"));
    }

    static JSONObject terminal(String sn, String code, String name) {
        JSONObject terminal = new JSONObject();
        terminal.put("sn", sn);
        terminal.put("code", code);
        terminal.put("name", name);
        terminal.put("isaomrel", "0");
        terminal.put("alarmCount", "0");
        terminal.put("state", "002");
        return terminal;
    }
}
