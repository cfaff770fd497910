/*
 * Prepares ApiServer and the signed-in state for the gateway tests, and looks up SID's terminals
 * in ApiServer's store. signIn must run first: it starts and resets the store, seeds it, saves the
 * user id, and exchanges keys through a throwaway activity. It then waits until a des_key is
 * saved.
 */
package com.solrinor.activity.gateway;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.LauncherApi;
import com.solrinor.utils.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * The start's data in the replacement cloud (user demo, gateway GW001 with a siren T104001, a
 * socket, a water detector and a door sensor T001001), the user signed in and the keys exchanged
 * as the login screen leaves them.
 */
public class GatewayFixture {
    public static final String SID = "GW001";

    public static void signIn() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        LauncherApi.seed();
        SpUtil.putShareData("USER_id", "demo");
        // Both callbacks are empty; completion is judged by the saved des_key instead.
        Fixtures.exchangeKeys(Robolectric.buildActivity(Activity.class).setup().get(), "YOUR_HMAC_KEY", new RequestListener() {
            public void requestSuccess(String url, String json, String status, Object tag) {
            }

            public void requestFail(String url, String json, int code, String msg) {
            }
        });
        waitFor(() -> !SpUtil.getShareData("des_key").isEmpty());
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        assertTrue(Fixtures.waitFor(condition));
    }

    /**
     * Scans SID's terminal list by sn and returns null when none matches; if SID has no list at
     * all, the loop throws.
     */
    public static JSONObject terminal(String sn) {
        for (JSONObject terminal : ApiServer.store.terminals.get(SID)) {
            if (terminal.getString("sn").equals(sn)) {
                return terminal;
            }
        }
        return null;
    }

    public static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("sid", SID);
    }

    /**
     * Copies the stored JSON into a separate bean; an unknown sn throws a NullPointerException.
     */
    public static TerminalInfoBean bean(String sn) {
        return JSON.parseObject(terminal(sn).toJSONString(), TerminalInfoBean.class);
    }
}
