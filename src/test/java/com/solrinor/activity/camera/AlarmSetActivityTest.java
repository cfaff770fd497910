/*
 * Tests the camera alarm settings screen against ApiServer through SettingsFixture. Changes to the
 * grade and the hours must reach the stored device record and still show when the screen is opened
 * again. The alarm switch writes to the gateway record when the type extra is "g". On an offline
 * camera, the mobile trace switch shows a toast and writes nothing. The global waiting dialog is
 * closed after each test.
 */
package com.solrinor.activity.camera;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.utils.CustomProgress;
import com.solrinor.stubs.ApiServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetActivityTest {

    /** The waiting dialog is global: it goes with this test's windows. */
    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

    @Before
    public void setUp() throws Exception {
        // Logs in before every test so the screen's requests go out under a known account.
        SettingsFixture.login();
    }

    private static String text(AlarmSetActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void gradeAndTimeReachTheCameraAndShowWhenOpenedAgain() throws Exception {
        // The record starts with grade Medium and no hour limit, which the screen shows as "All
        // day".
        SettingsFixture.camera("CAM100");
        AlarmSetActivity activity = SettingsFixture.open(AlarmSetActivity.class, "CAM100").get();
        assertEquals("Medium", text(activity, R.id.tv_AlarmGrade));
        assertEquals("All day", text(activity, R.id.tv_AlarmTime));

        activity.findViewById(R.id.rlAlarmGrade).performClick();
        SettingsFixture.choose("High");
        // Choosing "High" is stored as the number "3".
        assertTrue(SettingsFixture.stored("CAM100", "alarmGrade", "3"));
        assertTrue(Fixtures.waitFor(() -> text(activity, R.id.tv_AlarmGrade).equals("High")));

        activity.findViewById(R.id.rlAlarmTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.npStart)).setValue(8);
        ((NumberPicker) dialog.findViewById(R.id.npEnd)).setValue(20);
        dialog.findViewById(R.id.btnRight).performClick();
        assertTrue(SettingsFixture.stored("CAM100", "alarmEndTime", "20"));
        assertTrue(Fixtures.waitFor(() -> text(activity, R.id.tv_AlarmTime).equals("08:00~20:00")));

        // A second screen built from scratch has to read the new values back from the record.
        AlarmSetActivity again = SettingsFixture.open(AlarmSetActivity.class, "CAM100").get();
        assertEquals("High", text(again, R.id.tv_AlarmGrade));
        assertEquals("08:00~20:00", text(again, R.id.tv_AlarmTime));
    }

    @Test
    public void alarmSwitchOfAGatewayGoesToTheGatewayAndAnOfflineCameraSaysSo() throws Exception {
        // The fixture's record is moved from devices into gateways, so only a request aimed at the
        // gateway can change it.
        ApiServer.store.gateways.put("GW100", SettingsFixture.camera("GW100"));
        ApiServer.store.devices.remove("GW100");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmSetActivity.class);
        intent.putExtra("camera", SettingsFixture.bean("GW100"));
        // The type "g" marks the device as a gateway, and the alarm switch then writes alarmStatus
        // "0" to the gateways record.
        intent.putExtra("type", "g");
        AlarmSetActivity gateway = Robolectric.buildActivity(AlarmSetActivity.class, intent).setup().get();
        ((CheckBox) gateway.findViewById(R.id.cb_alarm)).performClick();
        assertTrue(SettingsFixture.stored("GW100", "alarmStatus", "0"));

        // A status of 0 makes the camera offline.
        SettingsFixture.camera("CAM101").put("status", 0);
        AlarmSetActivity offline = SettingsFixture.open(AlarmSetActivity.class, "CAM101").get();
        ((CheckBox) offline.findViewById(R.id.cb_mobile_trace)).performClick();
        assertTrue(SettingsFixture.toastShows("Camera offline"));
        // Because the camera is offline, traceStat stays unset in the record.
        assertNull(ApiServer.store.devices.get("CAM101").getString("traceStat"));
    }
}
