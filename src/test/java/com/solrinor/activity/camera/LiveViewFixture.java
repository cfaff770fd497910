/*
 * Builds the setting a live-view or playback test runs in, with the shared ApiServer store and the
 * UserInfoBean singleton as the state both sides read. prepare starts ApiServer, empties its
 * store, grants permissions, picks the Wi-Fi channel and starts a CameraStandIn. intentFor then
 * exchanges keys, registers the camera JSON in the store and in the device list, and builds the
 * ControlActivity Intent from the parsed bean. playbackIntentFor runs intentFor first and reuses
 * its extras for PlayBackVideoActivity. close ends an activity and drains the main looper, and
 * picture snapshots a laid-out view for pixel comparisons.
 */
package com.solrinor.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.CameraStandIn;
import com.solrinor.stubs.LauncherApi;
import com.solrinor.utils.NetChannelUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A camera in the replacement cloud's store, and the Intent CameraFrag opens its live view with
 * (after the key exchange the login screen makes, and with the device list the cloud returned).
 */
public class LiveViewFixture {

    /** The replacement cloud with an empty store, the stand-in camera, Wi-Fi, and storage and microphone granted. */
    public static CameraStandIn prepare() throws Exception {
        ApiServer.start();
        // Emptied on every prepare so devices and accounts from an earlier test cannot answer this
        // one.
        ApiServer.store.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The channel is a static setting, so it holds for every screen opened later in the test.
        NetChannelUtils.setCURRENT_CHANNEL(NetChannelUtils.WIFI_CHANNEL);
        // ApiServer::desKey is passed as a reference, not a value, so the camera reads whatever
        // key ApiServer holds each time it calls it, including a key set by a later exchangeKeys.
        return CameraStandIn.start(ApiServer::desKey);
    }

    /** Leaves the screen as the user does, and runs what that posts. */
    public static void close(ActivityController<?> controller) {
        // A test that failed before building its activity leaves the controller null, and tearDown
        // still calls here.
        if (controller != null) {
            controller.pause().stop().destroy();
            // Idling runs the tasks the destroy posted, so they finish inside this test and not in
            // the next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

        /** What view shows. */
    public static Bitmap picture(View view) {
        // The size comes from layout, so the view must be measured first; Bitmap.createBitmap
        // throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The name is derived from sid: camera("PB001", 1) is named "Porch PB001".
     */
    public static JSONObject camera(String sid, int status) {
        return LauncherApi.camera(sid, "Porch " + sid, status);
    }

    /**
     * The store entry and the singleton's device list both hold this camera afterwards, so the
     * screen at position 0 and the server see the same device.
     */
    public static Intent intentFor(JSONObject camera) throws Exception {
        ApiServer.start();
        // The key exchange comes before any request the opened screen makes.
        exchangeKeys();
        ApiServer.store.devices.put(camera.getString("sid"), camera);
        // Wrapping the JSON in brackets parses it as a one-element device list, the same form the
        // cloud's list takes, so the bean's fields match what a real list would give.
        List<DeviceInfoBean> list = JSON.parseArray("[" + camera.toJSONString() + "]", DeviceInfoBean.class);
        UserInfoBean.getInstance().setDeviceInfoBeanList(list);
        DeviceInfoBean bean = list.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlActivity.class);
        // Position 0 points at the only entry of the list set just above.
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

    /** The Intent CameraAdapter opens the camera's recordings of date (yyyyMMdd or yyyyMMdd-HH) with, after the day picker. */
    public static Intent playbackIntentFor(JSONObject camera, String date) throws Exception {
        // Called first for its side effects on the store, keys and device list, and for the extras
        // copied below.
        Intent live = intentFor(camera);
        UserInfoBean.getInstance().setDevSid(camera.getString("sid"));
        UserInfoBean.getInstance().setVersion(camera.getString("version"));
        // The playback screen takes its date from the singleton, not from the Intent.
        UserInfoBean.getInstance().setPlayBackDate(date);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackVideoActivity.class);
        // Only these four extras are carried over, read back as strings from the live Intent.
        for (String extra : new String[] { "sid", "name", "lock", "lockPsd" }) {
            intent.putExtra(extra, live.getStringExtra(extra));
        }
        intent.putExtra("position", 0);
        // Both item extras are 0, for the first entry in a one-item list.
        intent.putExtra("itemIndex", 0);
        intent.putExtra("itemTop", 0);
        return intent;
    }

    /**
     * Runs the key exchange from a throwaway activity and blocks until either callback arrives.
     */
    public static void exchangeKeys() throws Exception {
        // A one-element array lets the anonymous listener set a flag that the lambda below reads.
        final boolean[] done = new boolean[1];
        Fixtures.exchangeKeys(Robolectric.buildActivity(Activity.class).setup().get(), "YOUR_HMAC_KEY", new RequestListener() {
            public void requestSuccess(String url, String json, String status, Object tag) {
                // Success and failure both only end the wait.
                done[0] = true;
            }

            public void requestFail(String url, String json, int code, String msg) {
                done[0] = true;
            }
        });
        // The method throws only when neither callback arrived while waitFor was polling.
        if (!Fixtures.waitFor(() -> done[0])) {
            throw new IllegalStateException("no key exchange");
        }
    }
}
