/*
 * Drives each camera settings screen under Robolectric against ApiServer. Every test registers a
 * camera through SettingsFixture, opens a screen with that serial and clicks views or dialog
 * buttons. It then checks two things: the value ApiServer's store holds, and what a newly opened
 * instance of the screen shows. Replies arrive asynchronously, so conditions are polled through
 * Fixtures.waitFor and its result is asserted true. setUp and tearDown frame every test so that
 * each one starts signed in and leaves no progress dialog behind.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.gateway.TerminalSetActivity;
import com.solrinor.activity.R;
import com.solrinor.utils.CustomProgress;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.MD5Util;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sub-screens of the camera settings, each against the replacement cloud. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** The waiting dialog is global: it goes with this test's windows. */
    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the state SettingsFixture.login leaves.
        SettingsFixture.login();
        // Gives ShadowMediaPlayer a 250 ms duration and no preparation delay for the offline-mode
        // sound resource, since the shadow needs media info registered for a data source before a
        // player using it can be prepared; the URI is built from the package name and resource id.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.audio_offline_mode), new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    /**
     * Looks the id up from the window's decor view, so content views resolve as through
     * activity.findViewById.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The view with the id is cast to TextView: a missing id gives a NullPointerException and a
     * non-text view a ClassCastException, either failing the test.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void speakerAndMicrophoneLevelsAreKeptApart() throws Exception {
        SettingsFixture.camera("CAM300");
        // get() takes the activity out of what SettingsFixture.open returns for CAM300.
        VolumeSetActivity activity = SettingsFixture.open(VolumeSetActivity.class, "CAM300").get();
        activity.findViewById(R.id.rlSound).performClick();
        SettingsFixture.choose("High");
        // Captured straight after the choice, because any later dialog would replace the latest
        // one; waiting for it to close shows that the request finished, not only that the label
        // changed.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(Fixtures.waitFor(() -> text(activity, R.id.tv_sound_value).equals("High") && !wait.isShowing()));
        // The test expects High to be stored as volume 3 and, below, Low as micVolume 1.
        assertTrue(SettingsFixture.stored("CAM300", "volume", "3"));
        activity.findViewById(R.id.rlMic).performClick();
        SettingsFixture.choose("Low");
        Dialog micWait = ShadowDialog.getLatestDialog();
        assertTrue(Fixtures.waitFor(() -> text(activity, R.id.tv_mic_value).equals("Low") && !micWait.isShowing()));
        assertTrue(SettingsFixture.stored("CAM300", "micVolume", "1"));
        // Checked after the microphone change: the speaker volume still reads 3, which is what
        // keeps the two levels apart.
        assertEquals("3", ApiServer.store.devices.get("CAM300").getString("volume"));

        // A fresh instance must read both labels back from stored values, not from the first
        // screen's state.
        VolumeSetActivity again = SettingsFixture.open(VolumeSetActivity.class, "CAM300").get();
        assertEquals("High", text(again, R.id.tv_sound_value));
        assertEquals("Low", text(again, R.id.tv_mic_value));
    }

    @Test
    public void lampSwitchShowsItsTimeRowAndTheTimeIsKept() throws Exception {
        SettingsFixture.camera("CAM301");
        LampActivity activity = SettingsFixture.open(LampActivity.class, "CAM301").get();
        // The time row is hidden before the switch is touched; the click stores lampStatus 1 and
        // only then does the row appear.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.rlLampTime).getVisibility());
        activity.findViewById(R.id.cb_lamp).performClick();
        assertTrue(SettingsFixture.stored("CAM301", "lampStatus", "1"));
        // Visibility changes after the reply, so it is awaited rather than asserted at once.
        assertTrue(Fixtures.waitFor(() -> activity.findViewById(R.id.rlLampTime).getVisibility() == android.view.View.VISIBLE));

        activity.findViewById(R.id.rlLampTime).performClick();
        // In the time dialog, npStart set to 20 is stored as lampStartTime 20 and shows as
        // 20:00~06:00 on a reopened screen, with the end left untouched.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.npStart)).setValue(20);
        dialog.findViewById(R.id.btnRight).performClick();
        assertTrue(SettingsFixture.stored("CAM301", "lampStartTime", "20"));
        assertEquals("20:00~06:00", text(SettingsFixture.open(LampActivity.class, "CAM301").get(), R.id.tv_LampTime));
    }

    @Test
    public void recordingQualityAndSwitchReachTheCamera() throws Exception {
        SettingsFixture.camera("CAM302");
        VideoSetActivity activity = SettingsFixture.open(VideoSetActivity.class, "CAM302").get();
        // Picking the HD radio stores definition 3; the switch click then stores storeStatus 0 and
        // the quality radios' row goes hidden.
        activity.findViewById(R.id.hd_Radio).performClick();
        assertTrue(SettingsFixture.stored("CAM302", "definition", "3"));
        activity.findViewById(R.id.cb_video).performClick();
        assertTrue(SettingsFixture.stored("CAM302", "storeStatus", "0"));
        assertTrue(Fixtures.waitFor(() -> activity.findViewById(R.id.radio_LL).getVisibility() == android.view.View.GONE));

        VideoSetActivity again = SettingsFixture.open(VideoSetActivity.class, "CAM302").get();
        assertTrue(((RadioButton) again.findViewById(R.id.hd_Radio)).isChecked());
        assertTrue(!((CheckBox) again.findViewById(R.id.cb_video)).isChecked());
    }

    @Test
    public void nightVisionModeIsKept() throws Exception {
        SettingsFixture.camera("CAM303");
        DayNightActivity activity = SettingsFixture.open(DayNightActivity.class, "CAM303").get();
        // Tapping the on label, not its radio, stores dayNight 2 and leaves on_rb checked in a
        // fresh screen.
        activity.findViewById(R.id.on_tv).performClick();
        assertTrue(SettingsFixture.stored("CAM303", "dayNight", "2"));
        assertTrue(((RadioButton) SettingsFixture.open(DayNightActivity.class, "CAM303").get().findViewById(R.id.on_rb)).isChecked());
    }

    @Test
    public void offlineModeNeedsAnSdCardThenReturnsTheCamera() throws Exception {
        // camera returns the device's JSON object, so sdcardStatus 0 set here is what the screen
        // finds as no card.
        SettingsFixture.camera("CAM304").put("sdcardStatus", "0");
        DeviceOfflineStorageActivity activity = SettingsFixture.open(DeviceOfflineStorageActivity.class, "CAM304").get();
        activity.findViewById(R.id.enable_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(SettingsFixture.toastShows("No SD card in the camera"));

        // The card is set in the store while the same screen stays open, and the second attempt is
        // made on that screen.
        ApiServer.store.devices.get("CAM304").put("sdcardStatus", "1");
        // The HD quality row is picked before enabling; the stored definition 3 at the end shows
        // the choice went along with the mode.
        activity.findViewById(R.id.hdLl).performClick();
        activity.findViewById(R.id.enable_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(SettingsFixture.stored("CAM304", "offlineModelStatus", "1"));
        // Once the mode is stored the screen finishes itself with RESULT_OK.
        assertTrue(Fixtures.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("3", ApiServer.store.devices.get("CAM304").getString("definition"));
    }

    @Test
    public void nvrPasswordNeedsTheLoginPassword() throws Exception {
        SettingsFixture.camera("CAM305");
        // Two passes over one camera, each building a fresh screen with the md5 of the candidate
        // password as the pass extra: a wrong one first, which must show the login password error,
        // then the signed-in password; the stored check after the loop covers the second pass.
        for (String pass : new String[] { "wrong", SettingsFixture.PASSWORD }) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NVRPassWordActivity.class);
            intent.putExtra("camera", SettingsFixture.bean("CAM305"));
            intent.putExtra("pass", MD5Util.md5(pass));
            NVRPassWordActivity activity = Robolectric.buildActivity(NVRPassWordActivity.class, intent).setup().get();
            ((EditText) activity.findViewById(R.id.cet_pass)).setText("rtsp1234");
            activity.findViewById(R.id.btn_ok).performClick();
            if (pass.equals("wrong")) {
                assertTrue(SettingsFixture.toastShows(activity.getString(R.string.login_psd_error)));
            }
        }
        assertTrue(SettingsFixture.stored("CAM305", "rtspPassword", "rtsp1234"));
    }

    @Test
    public void offlineModeChosenFromWorkModeIsReportedBackAndShown() throws Exception {
        SettingsFixture.camera("CAM306");
        WorkModeActivity workMode = SettingsFixture.open(WorkModeActivity.class, "CAM306").get();
        workMode.findViewById(R.id.netbreakMode).performClick();
        // The offline-mode row starts DeviceOfflineStorageActivity for a result; the intent it
        // sent is reused to build that screen twice.
        Intent next = shadowOf(workMode).getNextStartedActivityForResult().intent;
        assertEquals(DeviceOfflineStorageActivity.class.getName(), next.getComponent().getClassName());
        DeviceOfflineStorageActivity offline = Robolectric.buildActivity(DeviceOfflineStorageActivity.class, next).setup().get();
        // Backing out reports RESULT_CANCELED to the caller.
        offline.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());

        offline = Robolectric.buildActivity(DeviceOfflineStorageActivity.class, next).setup().get();
        offline.findViewById(R.id.enable_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(Fixtures.waitFor(offline::isFinishing));
        // Robolectric does not hand results between activities on its own, so the finished
        // screen's code and data are delivered to work mode by hand.
        shadowOf(workMode).receiveResult(next, shadowOf(offline).getResultCode(), shadowOf(offline).getResultIntent());
        assertTrue(workMode.isFinishing());
        // Work mode then finishes too, passing offOrNet 1 to its own caller.
        assertEquals("1", shadowOf(workMode).getResultIntent().getStringExtra("offOrNet"));

        // A reopened work mode screen shows the stored mode.
        TextView mode = SettingsFixture.open(WorkModeActivity.class, "CAM306").get().findViewById(R.id.tip05);
        assertEquals("On: smooth", mode.getText().toString());
    }

    @Test
    public void terminalsOfTheCameraAreListedAndSwitchedAndADeletedOneLeaves() throws Exception {
        // A gateway is made by registering a camera under GW300, putting its JSON object into
        // gateways, and dropping it from devices so only the gateway entry remains.
        ApiServer.store.gateways.put("GW300", SettingsFixture.camera("GW300"));
        ApiServer.store.devices.remove("GW300");
        // The list is held by reference: two terminals, both in state 002, are added here, and the
        // siren's state is later read from the same list.
        List<JSONObject> terminals = ApiServer.store.terminals.computeIfAbsent("GW300", k -> new ArrayList<>());
        for (String[] t : new String[][] { { "T104300", "104", "Siren" }, { "T001300", "001", "Door sensor" } }) {
            // Written with single quotes, which fastjson's parser accepts.
            terminals.add(JSON.parseObject("{'sn':'" + t[0] + "','code':'" + t[1] + "','name':'" + t[2] + "','state':'002','alarmCount':'0'}"));
        }
        TerminalListActivity activity = SettingsFixture.open(TerminalListActivity.class, "GW300").get();
        // The grid may not exist until the list arrives, so the wait checks for null before
        // counting its two items.
        assertTrue(Fixtures.waitFor(() -> activity.findViewById(R.id.gateway_device_listview_grid) != null
                && activity.<GridView>findViewById(R.id.gateway_device_listview_grid).getAdapter().getCount() == 2));
        GridView grid = activity.findViewById(R.id.gateway_device_listview_grid);
        // The row is built from the adapter, outside layout; clicking its img_on must switch the
        // first stored terminal, the siren, to state 001.
        View siren = grid.getAdapter().getView(0, null, grid);
        assertEquals("Siren", text(siren, R.id.magic_box_name_txt));
        siren.findViewById(R.id.img_on).performClick();
        assertTrue(Fixtures.waitFor(() -> "001".equals(terminals.get(0).getString("state"))));

        // Clicking the door sensor opens TerminalSetActivity for a result; the test answers with
        // delete true on the same intent, and the grid keeps only the siren.
        shadowOf(grid).performItemClick(1);
        Intent set = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TerminalSetActivity.class.getName(), set.getComponent().getClassName());
        set.putExtra("delete", true);
        shadowOf(activity).receiveResult(set, Activity.RESULT_OK, set);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Siren", text(grid.getAdapter().getView(0, null, grid), R.id.magic_box_name_txt));
    }

    @Test
    public void aSongTappedPlaysOnTheCameraAndTappedAgainStops() throws Exception {
        SettingsFixture.camera("CAM307");
        SongListActivity activity = SettingsFixture.open(SongListActivity.class, "CAM307").get();
        ExpandableListView songs = activity.findViewById(R.id.expandableListView);
        // The adapter is set only after the song list arrives.
        assertTrue(Fixtures.waitFor(() -> songs.getExpandableListAdapter() != null));
        assertEquals("Brahms", text(songs.getExpandableListAdapter().getChildView(0, 1, false, null, songs), R.id.name_tv));
        for (String playing : new String[] { "S2", "" }) {
            // performItemClick on an ExpandableListView takes a flat position, so child 1 of group
            // 0 is converted from its packed position; the first tap stores playingSong S2 and the
            // second clears it to empty.
            songs.performItemClick(null, songs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
            assertTrue(SettingsFixture.stored("CAM307", "playingSong", playing));
        }
    }
}
