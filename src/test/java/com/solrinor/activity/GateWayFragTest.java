package com.solrinor.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.solrinor.activity.gateway.GatewayFixture;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.CustomProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.solrinor.activity.gateway.GatewayFixture.SID;
import static com.solrinor.activity.gateway.GatewayFixture.terminal;
import static com.solrinor.activity.gateway.GatewayFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The gateway tab, hosted as a page of a plain FragmentActivity (HomeActivity is not in the build yet). */
@RunWith(RobolectricTestRunner.class)
public class GateWayFragTest {
    private View root;

    @Before
    public void setUp() throws Exception {
        GatewayFixture.signIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GateWayFrag page = new GateWayFrag();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        root = page.getView();
        waitFor(() -> "Hall gateway".equals(text(R.id.tvTitle)));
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
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid;
    }

    @Test
    public void seededGatewayAndItsTerminalsAreListedAndSwitched() throws Exception {
        assertEquals("Terminals: 4", text(R.id.tv_status));
        assertEquals("08:00~20:00", text(R.id.tvGateWayAlarmTime));
        GridView grid = grid();
        assertEquals(2 + 4, grid.getCount());
        View siren = grid.getChildAt(2);
        assertEquals("Siren", ((TextView) siren.findViewById(R.id.magic_box_name_txt)).getText().toString());
        assertEquals(View.VISIBLE, siren.findViewById(R.id.ll_img_img).getVisibility());
        assertEquals("Door sensor", ((TextView) grid.getChildAt(5).findViewById(R.id.magic_box_name_txt)).getText().toString());
        assertEquals(View.GONE, grid.getChildAt(5).findViewById(R.id.ll_img_img).getVisibility());

        siren.findViewById(R.id.img_on).performClick();
        waitFor(() -> "001".equals(terminal("T104001").getString("state")));
    }

    @Test
    public void alarmSwitchReachesTheCloudAndAnOfflineGatewayFlipsItBack() throws Exception {
        CheckBox alarm = root.findViewById(R.id.cbGateWayAlarm);
        alarm.performClick();
        waitFor(() -> "0".equals(ApiServer.store.gateways.get(SID).getString("alarmStatus")));
        waitFor(() -> root.findViewById(R.id.rlGataWayAlarmTime).getVisibility() == View.GONE);

        ApiServer.store.gateways.get(SID).put("status", 0);
        alarm.performClick();
        waitFor(() -> "The gateway is offline".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(alarm.isChecked());
        assertEquals("0", ApiServer.store.gateways.get(SID).getString("alarmStatus"));
    }
}
