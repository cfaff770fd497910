/*
 * Exercises the gateway settings screen, built in setUp after signIn with the stored gateway as a
 * DeviceInfoBean extra. Tests edit the name and the remark through input dialogs and read back
 * both the screen's labels and ApiServer's store. The back button returns the edited gateway.
 * Deletion goes through the login password, and the result intent carries a delete flag.
 */
package com.solrinor.activity.gateway;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solrinor.activity.R;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.CustomProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solrinor.activity.gateway.GatewayFixture.SID;
import static com.solrinor.activity.gateway.GatewayFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GatewaySetTest {
    private GatewaySetActivity set;

    @Before
    public void setUp() throws Exception {
        GatewayFixture.signIn();
        // Round-tripping the stored JSON gives a bean apart from the store, so later store checks
        // see only what the screen sent.
        DeviceInfoBean gateway = JSON.parseObject(ApiServer.store.gateways.get(SID).toJSONString(), DeviceInfoBean.class);
        set = Robolectric.buildActivity(GatewaySetActivity.class, GatewayFixture.intent(GatewaySetActivity.class)
                .putExtra("gateway", gateway)).setup().get();
    }

    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

    /**
     * Fills the input of the latest dialog and clicks the given button in it.
     */
    private static void answer(int button, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText(text);
        dialog.findViewById(button).performClick();
    }

    private String text(int id) {
        return ((TextView) set.findViewById(id)).getText().toString();
    }

    @Test
    public void gatewayRenamedAndRemarked() throws Exception {
        assertEquals("Hall gateway", text(R.id.tv_name));
        assertEquals("08:00~20:00", text(R.id.tv_alarm));
        set.findViewById(R.id.rlName).performClick();
        answer(R.id.btnRight, "Kitchen gateway");
        waitFor(() -> text(R.id.tv_name).equals("Kitchen gateway"));
        assertEquals("Kitchen gateway", ApiServer.store.gateways.get(SID).getString("name"));

        set.findViewById(R.id.rlRemark).performClick();
        answer(R.id.btnRight, "by the fridge");
        waitFor(() -> text(R.id.tv_remark).equals("by the fridge"));
        assertEquals("by the fridge", ApiServer.store.gateways.get(SID).getString("remark"));

        // The delete extra is read with a default of true, so false shows the screen set it
        // explicitly.
        set.findViewById(R.id.imgbtnBack).performClick();
        DeviceInfoBean back = (DeviceInfoBean) shadowOf(set).getResultIntent().getSerializableExtra("gateway");
        assertEquals("Kitchen gateway", back.getName());
        assertFalse(shadowOf(set).getResultIntent().getBooleanExtra("delete", true));
    }

    @Test
    public void gatewayDeletedWithTheLoginPasswordOnly() throws Exception {
        set.findViewById(R.id.btn_delete).performClick();
        // A wrong password shows a toast and keeps both the screen and the stored gateway.
        answer(R.id.btnRight, "wrong-pass");
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(set.isFinishing());
        assertTrue(ApiServer.store.gateways.containsKey(SID));

        set.findViewById(R.id.btn_delete).performClick();
        // The login password finishes with RESULT_OK and delete true, and the gateway and its
        // terminals are gone from the store.
        answer(R.id.btnRight, "demo1234");
        waitFor(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(shadowOf(set).getResultIntent().getBooleanExtra("delete", false));
        assertNull(ApiServer.store.gateways.get(SID));
        assertNull(ApiServer.store.terminals.get(SID));
    }
}
