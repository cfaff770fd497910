package com.solrinor.stubs;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.stubs.ApiServer.Reply;

import java.util.Map;

/**
 * Playback endpoints of the replacement API server (stand-in for the vendor's cloud API), over the
 * recordings of the {@link CameraStandIn}: {@code playBack} lists the days and hours that hold
 * recordings (NOSDCARD when the store's device has sdcardStatus "0", NOLIST when there are none,
 * OFFLINE for status 0). A {@code current} that asks for a recording (play 1 or 2) of a camera
 * without a card is NO-SDCARD, for a date the camera holds none of NO-VIDEO (see
 * {@link #noRecording}). {@code downAlarmVideo} tells the app how to reach the camera for the clip
 * of an alarm (name yyyyMMddHHmmss), NO-SDCARD without a card, NOVIDEO when no recording holds
 * that moment.
 */
class PlaybackApi {
    private static final ApiStore store = ApiServer.store;

    static void register() {
        ApiServer.endpoint("playBack", PlaybackApi::playBack);
        ApiServer.endpoint("downAlarmVideo", PlaybackApi::downAlarmVideo);
    }

    private static Reply playBack(Map<String, String> p) throws Exception {
        JSONObject device = store.devices.get(p.get("sid"));
        if (device == null) {
            return Reply.status("ERROR");
        }
        if (device.getIntValue("status") == 0) {
            return Reply.status("OFFLINE");
        }
        if (noCard(device)) {
            return Reply.status("NOSDCARD");
        }
        String days = camera().dayList();
        if (days.isEmpty()) {
            return Reply.status("NOLIST");
        }
        JSONObject list = new JSONObject();
        list.put("videoDaylist", days);
        JSONObject body = new JSONObject();
        body.put("playBack", list);
        return Reply.ok(body);
    }

    private static Reply downAlarmVideo(Map<String, String> p) throws Exception {
        JSONObject device = store.devices.get(p.get("sid"));
        if (device == null) {
            return LiveApi.error("NODEV");
        }
        if (device.getIntValue("status") == 0) {
            return LiveApi.error("NOT-ONLINE");
        }
        if (noCard(device)) {
            return LiveApi.error("NO-SDCARD");
        }
        if (camera().clipAt(p.get("name")) == null) {
            return LiveApi.error("NOVIDEO");
        }
        JSONObject body = new JSONObject();
        body.put("serverBean", LiveApi.reach(device));
        return Reply.ok(body);
    }

    /** Why a request for a recording (play 1 or 2) gets none: the camera has no card, or none for that date; null if it gets one. */
    static String noRecording(JSONObject device, Map<String, String> p) throws Exception {
        if ("0".equals(p.getOrDefault("play", "0"))) {
            return null;
        }
        return noCard(device) ? "NO-SDCARD" : camera().recording(p.get("date")) == null ? "NO-VIDEO" : null;
    }

    private static boolean noCard(JSONObject device) {
        return "0".equals(device.getString("sdcardStatus"));
    }

    private static CameraStandIn camera() throws Exception {
        return CameraStandIn.start(ApiServer::desKey);
    }
}
