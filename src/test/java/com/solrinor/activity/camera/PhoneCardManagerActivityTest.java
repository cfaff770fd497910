/*
 * Checks a camera's SIM card screen and its bill screen against the store's SIM data. The store is
 * seeded and the demo account logged in, and PhoneCardManagerActivity opens with CAM001's SIM info
 * parsed into a bean. The bill screen starts empty. Buying the first plan then adds an order to
 * the store's SIM object, after which the bill lists that one plan. A bill screen opened for
 * CAM002 lists nothing. Activities started by clicks are built by hand from the Intent the shadow
 * recorded.
 */
package com.solrinor.activity.camera;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.bean.SimInfoBean;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.LauncherApi;
import com.solrinor.utils.CustomProgress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneCardManagerActivityTest {

    /** The waiting dialog is global: it goes with this test's windows. */
    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

    @Test
    public void theStartsCardListsNoOrderThenThePlanOrderedAndACameraWithoutACardHasNone() throws Exception {
        SettingsFixture.login();
        // Seeding comes after login, because login empties the store and would remove the seeded
        // devices and account.
        LauncherApi.seed();
        SettingsFixture.logIn("demo", "demo1234");
        // The test keeps this object from the store and later polls its orderList for the order
        // the payment adds.
        JSONObject sim = ApiServer.store.devices.get("CAM001").getJSONObject("simInfoBean");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneCardManagerActivity.class);
        // The screen gets a SimInfoBean copy made through JSON, as the extra carries a bean and
        // not the store's object.
        intent.putExtra("simInfoBean", JSON.parseObject(sim.toJSONString(), SimInfoBean.class));
        intent.putExtra("sid", "CAM001");
        PhoneCardManagerActivity activity = Robolectric.buildActivity(PhoneCardManagerActivity.class, intent).setup().get();
        assertEquals("250.0 MB", ((TextView) activity.findViewById(R.id.left_data_tv)).getText().toString());
        activity.findViewById(R.id.bill_ll).performClick();
        // Robolectric records the Intent that the click started but does not launch it, so the
        // bill screen is built from that Intent.
        MyBillActivity before = Robolectric.buildActivity(MyBillActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Dialog waitBefore = ShadowDialog.getLatestDialog();
        // The count is read only after the loading dialog closes, when the bill request has
        // finished.
        assertTrue(Fixtures.waitFor(() -> !waitBefore.isShowing()));
        assertEquals(0, before.<RecyclerView>findViewById(R.id.combo_details_recyclerView).getAdapter().getItemCount());

        RecyclerView plans = activity.findViewById(R.id.tc_recyclerView);
        // Measuring and laying out make the RecyclerView create its rows; without this,
        // getChildAt(0) has no row to click.
        plans.measure(0, 0);
        plans.layout(0, 0, 1000, 1000);
        plans.getChildAt(0).performClick();
        // The purchase dialog shows the plan's expiry date before payment.
        assertEquals("2027-01-01", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.time_force_tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_btn).performClick();
        // The order reaches the same store object that was read at the start, so its size grows
        // from 0 to 1.
        assertTrue(Fixtures.waitFor(() -> sim.getJSONArray("orderList").size() == 1));

        activity.findViewById(R.id.bill_ll).performClick();
        Intent bills = shadowOf(activity).getNextStartedActivity();
        MyBillActivity myBill = Robolectric.buildActivity(MyBillActivity.class, bills).setup().get();
        RecyclerView list = myBill.findViewById(R.id.combo_details_recyclerView);
        // The list fills asynchronously, so its count is polled rather than read once.
        assertTrue(Fixtures.waitFor(() -> list.getAdapter().getItemCount() == 1));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("12 GB a year", ((TextView) list.getChildAt(0).findViewById(R.id.combo_tv)).getText().toString());

        // A copy of the bill Intent with only the sid changed, pointing at CAM002, which has no
        // card and no orders.
        MyBillActivity none = Robolectric.buildActivity(MyBillActivity.class, new Intent(bills).putExtra("sid", "CAM002")).setup().get();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(Fixtures.waitFor(() -> !wait.isShowing()));
        assertEquals(0, none.<RecyclerView>findViewById(R.id.combo_details_recyclerView).getAdapter().getItemCount());
    }
}
