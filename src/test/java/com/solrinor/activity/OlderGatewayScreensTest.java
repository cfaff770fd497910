/*
 * Drives the older multi-gateway screens end to end against ApiServer, with one account bound to
 * one gateway that has one terminal. The terminal grid is built first, and its tiles start the
 * gateway's settings screen and then the terminal's settings screen. Each started Intent is
 * replayed into its own activity, so Robolectric does not launch them. After each screen goes
 * back, its result is handed to the grid by hand. The test checks both the ApiServer record and
 * the text on the grid's tiles, which shows that changes travel to the cloud and back to the list.
 */
package com.solrinor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.camera.LiveViewFixture;
import com.solrinor.activity.gateway.TerminalSetActivity;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older multi-gateway screens: the gateway's terminals, then its settings. */
@RunWith(RobolectricTestRunner.class)
public class OlderGatewayScreensTest {

    @Test
    public void terminalsAreListedTheGatewaysAlarmIsSetAndRenamesShowOnTheTiles() throws Exception {
        // Starts the server and then clears its store, so records from any earlier test do not add
        // tiles to the grid.
        ApiServer.start();
        ApiServer.store.reset();
        ApiServer.store.addAccount("bob", "oldpass1");
        // The gateway's alarm starts switched on ('1'), so the switch tap further down is expected
        // to turn it to '0'.
        ApiServer.store.gateways.put("GW100", JSON.parseObject("{'sid':'GW100','name':'Gate','status':1,'alarmStatus':'1'}"));
        ApiServer.store.terminals.put("GW100", new ArrayList<>());
        // The terminal list has one entry, which becomes the grid's tile at position 1.
        ApiServer.store.terminals.get("GW100").add(JSON.parseObject("{'sn':'T009009','code':'001','name':'Door sensor','state':'002'}"));
        ApiServer.store.bind("GW100", "bob", true);
        SpUtil.putShareData("USER_id", "bob");
        // Does the session key exchange before the screen sends its first request to ApiServer.
        LiveViewFixture.exchangeKeys();
        // Clears the terminal list held by the UserInfoBean singleton, because that singleton
        // outlives the test and a list left over from another test would show up here.
        UserInfoBean.getInstance().setTerminalInfoBeanList(null);

        // Supplies the extras the terminal screen reads for its gateway: the sid, the name, the
        // alarm state and alarm hours of 0 and 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MulGatewayDeviceActivity.class).putExtra("sid", "GW100")
                .putExtra("name", "Gate").putExtra("index", 2).putExtra("alarmStatus", "1")
                .putExtra("alarmStartTime", "0").putExtra("alarmEndTime", "0");
        MulGatewayDeviceActivity terminals = Robolectric.buildActivity(MulGatewayDeviceActivity.class, intent).setup().get();
        GridView grid = terminals.findViewById(R.id.gateway_device_listview_grid);
        // Waits for the adapter, because the terminals arrive from ApiServer after setup. One
        // gateway and one terminal produce three tiles.
        assertTrue(Fixtures.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        TextView door = grid.getAdapter().getView(1, null, grid).findViewById(R.id.magic_box_name_txt);
        assertEquals("Door sensor", door.getText().toString());

        // Tile 0 opens the gateway's own settings, and the next started Intent is built into that
        // screen.
        grid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(terminals).getNextStartedActivity();
        MulGatewaySetActivity settings = Robolectric.buildActivity(MulGatewaySetActivity.class, opened).setup().get();
        settings.findViewById(R.id.name_ll).performClick();
        // The rename dialog is the newest dialog shown, so it is fetched through ShadowDialog
        // rather than held by the activity.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.name_edt)).setText("Porch");
        rename.findViewById(R.id.ok_btn).performClick();
        // The new name must reach the gateway record in the store before the label is checked.
        assertTrue(Fixtures.waitFor(() -> "Porch".equals(ApiServer.store.gateways.get("GW100").getString("name"))));
        TextView name = settings.findViewById(R.id.name_tv);
        assertTrue(Fixtures.waitFor(() -> "Porch".equals(name.getText().toString())));

        // Start and end hours are chosen on two SeekBars, one value each.
        settings.findViewById(R.id.gateway_alarmtime_ll).performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        ((SeekBar) hours.findViewById(R.id.start_progress)).setProgress(22);
        ((SeekBar) hours.findViewById(R.id.end_progress)).setProgress(6);
        hours.findViewById(R.id.OK_btn).performClick();
        TextView time = settings.findViewById(R.id.gateway_alarmtime_tv);
        // Worked example: the bars are set to 22 and 6, the label pads both hours to 22:00~06:00,
        // and the store keeps the unpadded strings "22" and "6".
        assertTrue(Fixtures.waitFor(() -> "22:00~06:00".equals(time.getText().toString())));
        JSONObject gateway = ApiServer.store.gateways.get("GW100");
        assertEquals("22", gateway.getString("alarmStartTime"));
        assertEquals("6", gateway.getString("alarmEndTime"));

        // The alarm was '1' when the grid opened, so a single tap on the switch row sets it to
        // '0'.
        settings.findViewById(R.id.gateway_alarm_switch_ll).performClick();
        assertTrue(Fixtures.waitFor(() -> "0".equals(ApiServer.store.gateways.get("GW100").getString("alarmStatus"))));

        // Going back sets the screen's result. Robolectric does not deliver that result, so
        // receiveResult passes the result code and Intent to the grid screen, and tile 0 then
        // shows the new name.
        settings.onBackPressed();
        shadowOf(terminals).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("Porch", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.magic_box_name_txt)).getText().toString());

        // Tile 1 is the terminal, and tapping it opens TerminalSetActivity with that terminal's
        // Intent.
        grid.performItemClick(null, 1, 1);
        Intent terminal = shadowOf(terminals).getNextStartedActivity();
        TerminalSetActivity set = Robolectric.buildActivity(TerminalSetActivity.class, terminal).setup().get();
        set.findViewById(R.id.rlName).performClick();
        Dialog renameTerminal = ShadowDialog.getLatestDialog();
        ((EditText) renameTerminal.findViewById(R.id.etInput)).setText("Front door");
        renameTerminal.findViewById(R.id.btnRight).performClick();
        TextView terminalName = set.findViewById(R.id.tv_name);
        assertTrue(Fixtures.waitFor(() -> "Front door".equals(terminalName.getText().toString())));
        // The rename is written to entry 0 of the GW100 terminal list, the entry added during
        // setup.
        assertEquals("Front door", ApiServer.store.terminals.get("GW100").get(0).getString("name"));
        set.onBackPressed();
        // As with the gateway, the result is handed back by hand, and tile 1 must then carry the
        // terminal's new name.
        shadowOf(terminals).receiveResult(terminal, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals("Front door", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.magic_box_name_txt)).getText().toString());
    }
}
