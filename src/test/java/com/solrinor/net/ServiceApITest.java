/*
 * Runs ServiceApI requests against the local ApiServer, whose store setUp resets before each test.
 * The tests cover a key exchange that stores keys in SpUtil, a login whose JSON reply names the
 * user and their bound camera, and failures that reach requestFail. Every request reports to a
 * Recorder. await blocks until one of the Recorder's callbacks has run, and each test then checks
 * what was recorded, including whether it came on the main thread.
 */
package com.solrinor.net;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceApITest {

    /** What reached the listener: method, url, json, status or code, on the main thread or not. */
    static class Recorder implements RequestListener {
        String method, url, json, status;
        boolean mainThread;

        @Override
        public void requestSuccess(String url, String json, String status, Object tag) {
            record("success", url, json, status);
        }

        @Override
        public void requestFail(String url, String json, int code, String msg) {
            record("fail", url, msg, String.valueOf(code));
        }

        private void record(String method, String url, String json, String status) {
            this.method = method;
            this.url = url;
            this.json = json;
            this.status = status;
            mainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // The store is reset so that accounts and bindings from an earlier test do not carry over.
        ApiServer.store.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Recorder exchangeKeys(String hmacKey) throws Exception {
        Recorder recorder = new Recorder();
        Fixtures.exchangeKeys(activity, hmacKey, recorder);
        return await(recorder);
    }

    private static Recorder await(Recorder recorder) throws InterruptedException {
        // Returns once method is set, which means one of the two callbacks has run.
        Fixtures.waitFor(() -> recorder.method != null);
        return recorder;
    }

    @Test
    public void keyExchangeStoresServerKeyAndDesKey() throws Exception {
        Recorder r = exchangeKeys("HMAC_SALT_PLACEHOLDER");

        assertEquals("success", r.method);
        assertEquals(HttpConstants.Paths.security, r.url);
        assertEquals("OK", r.status);
        assertTrue(r.mainThread);
        // The DES key and both parts of the server's public key are stored and non-empty.
        assertFalse(SpUtil.getShareData("des_key").isEmpty());
        assertFalse(SpUtil.getShareData("expServerPub").isEmpty());
        assertFalse(SpUtil.getShareData("modServerPub").isEmpty());
    }

    @Test
    public void loginRoundTripsParametersAndReturnsDecryptedJson() throws Exception {
        // Seeds an account and a camera bound to it, so the login reply can list that camera.
        ApiServer.store.addAccount("alice", "secret1");
        JSONObject camera = new JSONObject();
        camera.put("sid", "CAM001");
        camera.put("status", 1);
        ApiServer.store.devices.put("CAM001", camera);
        ApiServer.store.bind("CAM001", "alice", true);
        // Login runs after a successful key exchange, as in the first test.
        exchangeKeys("HMAC_SALT_PLACEHOLDER");

        Map<String, String> map = new HashMap<>();
        map.put("uid", "alice");
        // The password is sent as its MD5 digest.
        map.put("psd", MD5Util.md5("secret1"));
        Recorder r = new Recorder();
        ServiceApI.getInstance().doPostRequest(activity, "test", map, HttpConstants.Paths.login, r);
        await(r);

        assertEquals("success", r.method);
        assertEquals("OK", r.status);
        assertTrue(r.mainThread);
        SolrinorJsonBean bean = JSON.parseObject(r.json, SolrinorJsonBean.class);
        assertEquals("alice", bean.getUserBean().getUid());
        // The first result is the bound camera.
        assertEquals("CAM001", bean.getResult().get(0).getSid());

        map.put("psd", MD5Util.md5("wrong"));
        Recorder wrong = new Recorder();
        ServiceApI.getInstance().doPostRequest(activity, "test", map, HttpConstants.Paths.login, wrong);
        // ERRORPSD cannot be String.valueOf of an int code, so this wrong-password status arrived
        // through requestSuccess.
        assertEquals("ERRORPSD", await(wrong).status);
    }

    @Test
    public void errorBodyJsonMsgAndTransportFailureGoToRequestFail() throws Exception {
        // With this key the exchange fails, and requestFail gets the message ERROR.
        Recorder error = exchangeKeys("NOT_A_CLIENT_KEY");
        assertEquals("fail", error.method);
        assertEquals("ERROR", error.json);

        // A second exchange whose result is not checked, done before the calls below.
        exchangeKeys("YOUR_HMAC_KEY");
        Recorder msg = new Recorder();
        // An unknown path under the root URL reaches requestFail with code 404, on the main
        // thread.
        ServiceApI.getInstance().doPostRequest(activity, "test", new HashMap<>(), ServiceApI.getRootUrl() + "noSuchCall", msg);
        await(msg);
        assertEquals("fail", msg.method);
        assertEquals("404", msg.status);
        assertTrue(msg.mainThread);

        Recorder down = new Recorder();
        // A request to port 1 on the loopback address fails to connect, and that failure is
        // reported as code 409.
        ServiceApI.getInstance().doPostRequest(activity, "test", new HashMap<>(), "http://127.0.0.1:1/app/login", down);
        await(down);
        assertEquals("fail", down.method);
        assertEquals("409", down.status);
    }
}
