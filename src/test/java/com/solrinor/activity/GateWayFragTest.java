/*
 * Tests the gateway tab, a fragment hosted in HomeActivity, against the loopback ApiServer store.
 * setUp signs in through GatewayFixture, adds a second gateway GW002 bound to the user demo, opens
 * the page and waits for the seeded gateway's name in the title. Each test then works the views
 * and checks both what the page shows and what ApiServer.store's gateways and terminals now hold.
 * open() fills the root and host fields, so a test that changes the store before loading calls it
 * again. grid() lays the grid out by hand so its cells exist as children.
 */
package com.solrinor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.activity.camera.InputWifiInfoActivity;
import com.solrinor.activity.gateway.GatewayFixture;
import com.solrinor.activity.gateway.TerminalSetActivity;
import com.solrinor.activity.home.MessagesFixture;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.LauncherApi;
import com.solrinor.utils.CustomProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import static com.solrinor.activity.gateway.GatewayFixture.SID;
import static com.solrinor.activity.gateway.GatewayFixture.terminal;
import static com.solrinor.activity.gateway.GatewayFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The gateway tab, a page of the app's HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class GateWayFragTest {
    /**
     * The fragment's view and its hosting activity, both replaced on each call to open().
     */
    private View root;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        GatewayFixture.signIn();
        JSONObject garage = LauncherApi.camera("GW002", "Garage gateway", 0);
        // The title-popup test expects these values to show as an unchecked alarm box and the text
        // "All day".
        garage.put("alarmStatus", "0");
        garage.put("alarmStartTime", "0");
        garage.put("alarmEndTime", "0");
        ApiServer.store.gateways.put("GW002", garage);
        // Binding to demo puts GW002 in the title popup as its second row, after the seeded
        // gateway.
        ApiServer.store.bind("GW002", "demo", true);
        open();
        // The page loads over the network, so the title changes only once the main looper has run
        // the reply.
        waitFor(() -> "Hall gateway".equals(text(R.id.tvTitle)));
    }

    /** Opens the tab in HomeActivity. */
    private void open() {
        GateWayFrag page = MessagesFixture.host(GateWayFrag.class);
        host = page.getActivity();
        root = page.getView();
    }

    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The grid's views, laid out. */
    private GridView grid() {
        GridView grid = root.findViewById(R.id.gateway_device_listview_grid);
        // Unlaid-out, the grid has no child views; 480 by 2000 px gives room for every cell up to
        // index 5, which the tests read with getChildAt.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid;
    }

    @Test
    public void seededGatewayAndItsTerminalsAreListedAndSwitched() throws Exception {
        // The seeded gateway has four terminals in the store.
        assertEquals("Terminals: 4", text(R.id.tv_status));
        assertEquals("08:00~20:00", text(R.id.tvGateWayAlarmTime));
        GridView grid = grid();
        // Two cells come before the terminals, so four terminals give six cells and the Garage
        // gateway's none give two.
        assertEquals(2 + 4, grid.getCount());
        View siren = grid.getChildAt(2);
        assertEquals("Siren", ((TextView) siren.findViewById(R.id.magic_box_name_txt)).getText().toString());
        // The siren's cell shows its on/off row; the door sensor's keeps it hidden.
        assertEquals(View.VISIBLE, siren.findViewById(R.id.ll_img_img).getVisibility());
        assertEquals("Door sensor", ((TextView) grid.getChildAt(5).findViewById(R.id.magic_box_name_txt)).getText().toString());
        assertEquals(View.GONE, grid.getChildAt(5).findViewById(R.id.ll_img_img).getVisibility());

        // The tap reaches the cloud, which records the new state on terminal T104001.
        siren.findViewById(R.id.img_on).performClick();
        waitFor(() -> "001".equals(terminal("T104001").getString("state")));
    }

    @Test
    public void alarmSwitchReachesTheCloudAndAnOfflineGatewayFlipsItBack() throws Exception {
        CheckBox alarm = root.findViewById(R.id.cbGateWayAlarm);
        alarm.performClick();
        // The seeded alarm was on, so one click turns it off in the store and hides the hours row.
        waitFor(() -> "0".equals(ApiServer.store.gateways.get(SID).getString("alarmStatus")));
        waitFor(() -> root.findViewById(R.id.rlGataWayAlarmTime).getVisibility() == View.GONE);

        // A status of 0 makes the store report the gateway offline; the next click is refused with
        // a toast, the box goes back to unchecked and the store's alarmStatus keeps "0".
        ApiServer.store.gateways.get(SID).put("status", 0);
        alarm.performClick();
        waitFor(() -> "The gateway is offline".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(alarm.isChecked());
        assertEquals("0", ApiServer.store.gateways.get(SID).getString("alarmStatus"));
    }

    @Test
    public void alarmHoursReachTheCloud() throws Exception {
        root.findViewById(R.id.rlGataWayAlarmTime).performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        ((NumberPicker) hours.findViewById(R.id.npStart)).setValue(22);
        ((NumberPicker) hours.findViewById(R.id.npEnd)).setValue(6);
        // Confirming 22 and 6 shows "22:00~06:00" on the page but stores the hours unpadded, as
        // "22" and "6".
        hours.findViewById(R.id.btnRight).performClick();
        waitFor(() -> "22:00~06:00".equals(text(R.id.tvGateWayAlarmTime)));
        assertEquals("22", ApiServer.store.gateways.get(SID).getString("alarmStartTime"));
        assertEquals("6", ApiServer.store.gateways.get(SID).getString("alarmEndTime"));
    }

    @Test
    public void anotherGatewayPickedInTheTitlePopup() throws Exception {
        root.findViewById(R.id.tvTitle).performClick();
        ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, names.getCount());
        // Row 1 is GW002; the page then shows its name, zero terminals and its alarm fields from
        // the store.
        names.performItemClick(null, 1, 1);
        assertEquals("Garage gateway", text(R.id.tvTitle));
        assertEquals("Terminals: 0", text(R.id.tv_status));
        assertEquals("All day", text(R.id.tvGateWayAlarmTime));
        assertFalse(((CheckBox) root.findViewById(R.id.cbGateWayAlarm)).isChecked());
        assertEquals(2, grid().getCount());
    }

    @Test
    public void aReloadWithoutThePickedGatewayShowsTheFirst() throws Exception {
        root.findViewById(R.id.tvTitle).performClick();
        ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        names.performItemClick(null, 1, 1);
        assertEquals("Garage gateway", text(R.id.tvTitle));
        // With GW002 gone from the cloud, the pull-to-refresh reload no longer finds the picked
        // gateway and falls back to the first one.
        ApiServer.store.gateways.remove("GW002");
        ((PtrClassicFrameLayout) root.findViewById(R.id.ptrClassicFrameLayout)).autoRefresh();
        // Moving the clock on, with an idle between, lets the refresh's delayed steps run before
        // the wait.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        waitFor(() -> "Hall gateway".equals(text(R.id.tvTitle)));
        assertEquals("Terminals: 4", text(R.id.tv_status));
    }

    @Test
    public void withoutGatewaysTheWayToAddOneShows() throws Exception {
        // The page from setUp has already loaded, so it is opened again to load from the emptied
        // store.
        ApiServer.store.gateways.clear();
        open();
        waitFor(() -> root.findViewById(R.id.add_layout).getVisibility() == View.VISIBLE);
        assertEquals("Gateways", text(R.id.tvTitle));
        root.findViewById(R.id.home_add_device_btn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InputWifiInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra("type"));
    }

    @Test
    public void terminalDeletedInItsSettingsLeavesTheGrid() throws Exception {
        GridView grid = grid();
        // Position 5 is the last cell, the door sensor.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        TerminalSetActivity set = Robolectric.buildActivity(TerminalSetActivity.class, started.intent).setup().get();
        assertEquals("Door sensor", ((TextView) set.findViewById(R.id.tv_name)).getText().toString());
        set.findViewById(R.id.btn_delete).performClick();
        waitFor(set::isFinishing);
        // Robolectric does not hand results between separately built activities, so the settings
        // screen's result is passed to the host by hand, as the platform would.
        shadowOf(host).receiveResult(started.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        // One terminal fewer leaves five cells, the water detector now last.
        assertEquals(2 + 3, grid().getCount());
        assertEquals("Water detector", ((TextView) grid().getChildAt(4).findViewById(R.id.magic_box_name_txt)).getText().toString());
    }
}
