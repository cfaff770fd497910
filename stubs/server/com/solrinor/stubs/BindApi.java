package com.solrinor.stubs;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.stubs.ApiServer.Reply;

import java.util.List;
import java.util.Map;

/**
 * Binding endpoints of the replacement API server (stand-in for the vendor's cloud API). The app
 * polls with the code it handed the new camera (sound wave, smart link, QR, wired) until that
 * camera has reported it ({@link NewCameraStandIn}): WAIT until then; BINDED with the admin's name
 * when another account holds the camera; REPEAT when the polling account already does; else OK,
 * and the camera is stored under the polling account with its type, the name and time zone sent.
 * checkGatewayBind does the same for gateways, stored with what the cloud gives every gateway.
 */
class BindApi {
    private static final ApiStore store = ApiServer.store;

    static void register() {
        for (String path : new String[] { "checkBindVoice", "checkBindSmartLink", "checkBindQr", "checkBindEthernet" }) {
            ApiServer.endpoint(path, p -> check(store.devices, p));
        }
        ApiServer.endpoint("checkGatewayBind", p -> check(store.gateways, p));
    }

    private static Reply check(Map<String, JSONObject> into, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        if (!store.accounts.containsKey(uid)) {
            return Reply.status("NOUSR");
        }
        JSONObject reported = store.reportedCodes.get(p.getOrDefault("code", ""));
        if (reported == null) {
            return Reply.status("WAIT");
        }
        String sid = reported.getString("sid");
        String admin = admin(sid);
        if (admin != null && !admin.equals(uid)) {
            JSONObject info = new JSONObject();
            info.put("initUser", admin);
            JSONObject body = new JSONObject();
            body.put("info", info);
            return Reply.of("BINDED", body);
        }
        if (admin != null) {
            return Reply.status("REPEAT");
        }
        JSONObject device = LauncherApi.camera(sid, p.get("name"), 1);
        device.put("type", reported.getString("type"));
        device.put("timeZone", p.get("zone"));
        if (into == store.gateways) {
            GatewayApi.fields(device);
        }
        into.put(sid, device);
        store.bind(sid, uid, true);
        return Reply.ok(new JSONObject());
    }

    private static String admin(String sid) {
        List<JSONObject> users = store.boundUsers.get(sid);
        if (users != null) {
            for (JSONObject user : users) {
                if (user.getIntValue("isAdmin") == 1) {
                    return user.getString("uid");
                }
            }
        }
        return null;
    }
}
