package com.solrinor.stubs;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.stubs.ApiServer.Reply;

import java.util.Map;

/**
 * Live-view endpoint of the replacement API server (stand-in for the vendor's cloud API):
 * {@code current} tells the app how to reach a camera of the store. Every camera is the
 * {@link CameraStandIn} on 127.0.0.1, which also plays the relay. The path (dowhat: 2 LAN,
 * 3 mapped, 4 hole punch through the {@link PenetrationStandIn}, 5 relay) is the device entry's "dowhat", 2 when it has none; an offline device
 * (status 0) is NOT-ONLINE, an updating one (status 2) is not available (dowhat 1).
 */
class LiveApi {
    private static final ApiStore store = ApiServer.store;

    static void register() {
        ApiServer.endpoint("current", LiveApi::current);
    }

    private static Reply current(Map<String, String> p) throws Exception {
        JSONObject device = store.devices.get(p.get("sid"));
        if (device == null) {
            return error("NODEV");
        }
        if (device.getIntValue("status") == 0) {
            return error("NOT-ONLINE");
        }
        String noRecording = PlaybackApi.noRecording(device, p);
        if (noRecording != null) {
            return error(noRecording);
        }
        JSONObject serverBean = reach(device);
        serverBean.put("videoStatus", p.get("play"));
        JSONObject body = new JSONObject();
        body.put("serverBean", serverBean);
        return Reply.ok(body);
    }

    /** How the app reaches device: the stand-in camera's addresses and the device entry's path. */
    static JSONObject reach(JSONObject device) throws Exception {
        int port = CameraStandIn.start(ApiServer::desKey).port();
        JSONObject serverBean = new JSONObject();
        serverBean.put("dowhat", device.getIntValue("status") == 2 ? 1 : device.containsKey("dowhat") ? device.getIntValue("dowhat") : 2);
        for (String ip : new String[] { "devInner", "devOuter", "tranIP", "linkIP", "penetrateIP", "firstDetectionIP", "secondDetectionIP" }) {
            serverBean.put(ip, "127.0.0.1");
        }
        for (String tcpPort : new String[] { "devPortTcp", "tranPortTcp", "linkPort" }) {
            serverBean.put(tcpPort, port);
        }
        serverBean.put("devConholeser", "0");
        serverBean.put("penetratePort", PenetrationStandIn.start(ApiServer::desKey).port());
        return serverBean;
    }

    static Reply error(String errorMsg) {
        JSONObject body = new JSONObject();
        body.put("errorMsg", errorMsg);
        return Reply.of("ERROR", body);
    }
}
