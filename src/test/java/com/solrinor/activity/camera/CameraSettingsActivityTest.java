/*
 * Drives CameraSettingsActivity under Robolectric against stub servers. Each test logs in, seeds a
 * camera record in ApiServer.store, and opens the screen with the camera bean and a list index. It
 * then clicks rows and dialogs and checks both the widgets and what the stub stored. The tests
 * cover switches and choices being kept, and their rollback when the camera is offline or a
 * request fails. They also cover timer labels with missing start times, deletion behind the
 * account password, the 4G card web page, and SD card formatting.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;
import com.solrinor.bean.UserInfoBean;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsActivityTest {

    /** The waiting dialog is global: it goes with this test's windows. */
    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts logged in. The 4G test then logs in again as another account on the
        // launcher stub's seeded data.
        SettingsFixture.login();
    }

    /** Opens the settings as the camera list's settings button does (camera and index). */
    private static CameraSettingsActivity open(String sid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingsActivity.class);
        intent.putExtra("camera", SettingsFixture.bean(sid));
        // The index 3 is read back from the result intent in the deletion test, which checks that
        // the screen returns the index it was opened with.
        intent.putExtra("index", 3);
        // setup() runs create, start and resume and makes the activity visible, so the screen has
        // read the camera and filled its rows before any click.
        return Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void password(String typed) {
        // Callers rely on the password dialog being the latest dialog shown; the text goes into
        // its etInput and btnRight submits it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText(typed);
        dialog.findViewById(R.id.btnRight).performClick();
    }

    @Test
    public void switchesAndChoicesAreKeptAndAnOfflineCameraFlipsTheSwitchBack() throws Exception {
        SettingsFixture.camera("CAM600");
        CameraSettingsActivity activity = open("CAM600");
        CheckBox led = activity.findViewById(R.id.cb_led);
        // The seeded camera has its LED on, so one click turns it off and the stub must then hold
        // ledStatus 0.
        assertTrue(led.isChecked());
        led.performClick();
        assertTrue(SettingsFixture.stored("CAM600", "ledStatus", "0"));
        activity.findViewById(R.id.cb_osd).performClick();
        assertTrue(SettingsFixture.stored("CAM600", "osdStat", "0"));
        activity.findViewById(R.id.rlOrientation).performClick();
        SettingsFixture.choose("Upside down");
        assertTrue(SettingsFixture.stored("CAM600", "flipStat", "1"));
        // The stored value is checked at once, but the orientation label is polled because it may
        // change later than the store.
        assertTrue(Fixtures.waitFor(() -> text(activity, R.id.tv_orientation).equals("Upside down")));
        activity.findViewById(R.id.rl_season).performClick();
        SettingsFixture.choose("Winter");
        assertTrue(SettingsFixture.stored("CAM600", "season", "1"));

        // With the stub's device at status 0, the next click tries to turn the LED back on. The
        // screen shows Camera offline and unchecks the box, and ledStatus stays at the 0 stored by
        // the first click.
        ApiServer.store.devices.get("CAM600").put("status", 0);
        led.performClick();
        assertTrue(SettingsFixture.toastShows("Camera offline"));
        assertTrue(Fixtures.waitFor(() -> !led.isChecked()));
        assertEquals("0", ApiServer.store.devices.get("CAM600").getString("ledStatus"));
        // a zone that the offline camera did not take is not shown
        String zone = text(activity, R.id.tv_syn_time_zone);
        activity.findViewById(R.id.rl_syn_time_out).performClick();
        Intent zones = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clears the LED toast so the next check can only pass on a toast raised by the time zone
        // result.
        ShadowToast.reset();
        // Hands the zone picker's result straight back, as if GMT+09:00 was chosen, without
        // running the picker.
        shadowOf(activity).receiveResult(zones, Activity.RESULT_OK, new Intent().putExtra("timeZone", "GMT+09:00"));
        assertTrue(SettingsFixture.toastShows("Camera offline"));
        assertEquals(zone, text(activity, R.id.tv_syn_time_zone));
        // and a switch whose request fails (the cloud has another key now) turns back too
        CheckBox osd = activity.findViewById(R.id.cb_osd);
        // A different key makes the OSD request fail on the stub. The finally block restores the
        // login key for the reopen below and for the shared UserInfoBean singleton.
        String key = UserInfoBean.getInstance().getKey();
        UserInfoBean.getInstance().setKey("0123456789abcdef");
        try {
            osd.performClick();
            assertTrue(Fixtures.waitFor(() -> !osd.isChecked()));
        } finally {
            UserInfoBean.getInstance().setKey(key);
        }

        // A fresh screen reads the stub's record, so only the saved LED, orientation and season
        // show; the failed retries changed nothing stored.
        CameraSettingsActivity again = open("CAM600");
        assertFalse(((CheckBox) again.findViewById(R.id.cb_led)).isChecked());
        assertEquals("Upside down", text(again, R.id.tv_orientation));
        assertEquals("Winter", text(again, R.id.tv_season));
    }

    @Test
    public void timersWithoutAStartTimeAndAnAccountNotReadYetStillShowTheSettings() throws Exception {
        // camera() hands back the record the stub serves, so keys removed or set here change what
        // the screen loads.
        com.alibaba.fastjson.JSONObject camera = SettingsFixture.camera("CAM603");
        camera.remove("lampStartTime");
        camera.remove("alarmStartTime");
        camera.put("lampStatus", "1");
        CameraSettingsActivity activity = open("CAM603");
        // With no lampStartTime the lamp label still shows a full range, and the alarm with no
        // start time shows 00:00~00:00.
        assertEquals("00:00~06:00", text(activity, R.id.tv_lamp));
        assertEquals("00:00~00:00", text(activity, R.id.tv_alarm));
        // A null user JSON bean stands for an account not yet read; the screen must still open and
        // fill the lamp label.
        UserInfoBean.getInstance().setUserJsonBean(null);
        assertEquals("00:00~06:00", text(open("CAM603"), R.id.tv_lamp));
    }

    @Test
    public void deletingNeedsTheAccountPasswordAndReturnsDelete() throws Exception {
        SettingsFixture.camera("CAM601");
        CameraSettingsActivity activity = open("CAM601");
        activity.findViewById(R.id.btn_delete).performClick();
        // A wrong password only raises the password error toast; the right one is then typed into
        // the latest dialog.
        password("wrong");
        assertTrue(SettingsFixture.toastShows(activity.getString(R.string.login_psd_error)));
        password(SettingsFixture.PASSWORD);
        // The right password removes CAM601 from the stub, then the screen finishes with
        // delete=true and index 3 in its result.
        assertTrue(Fixtures.waitFor(activity::isFinishing));
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("delete", false));
        assertEquals(3, result.getIntExtra("index", -1));
        assertFalse(ApiServer.store.devices.containsKey("CAM601"));
    }

    @Test
    public void theFourGRowOfTheStartsCameraOpensItsCardsPage() throws Exception {
        // Seeds the launcher stub and logs in as its demo account, whose CAM001 shows no lock and
        // has a 4G card row.
        LauncherApi.seed();
        SettingsFixture.logIn("demo", "demo1234");
        CameraSettingsActivity activity = open("CAM001");
        assertEquals("None", text(activity, R.id.tv_lock));
        activity.findViewById(R.id.phoneCard_rl).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The started intent is built into a WebViewActivity so that the URL it loads can be read
        // from the shadow WebView and fetched over HTTP.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        HttpURLConnection browser = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(browser.getContentType().startsWith("text/html"));
        // With \A as the delimiter, next() returns the whole response body as one token.
        try (Scanner html = new Scanner(browser.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(html.next().contains("<p>ICCID 89860012345678901234</p><p>Used 250 MB of 1000 MB</p>"));
        }
    }

    @Test
    public void formattingTheSdCardShowsItsProgressThenSuccess() throws Exception {
        SettingsFixture.camera("CAM602");
        CameraSettingsActivity activity = open("CAM602");
        activity.findViewById(R.id.rlFormatSD).performClick();
        password(SettingsFixture.PASSWORD);
        // The second press confirms the dialog that follows the password before formatting starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(Fixtures.waitFor(() -> text(activity, R.id.tv_FormatSD).startsWith("Formatting:")));
        // Sleeps in real time while the stub formats. It then moves the main looper's clock on ten
        // seconds so delayed main-thread tasks run before Formatted is expected.
        Thread.sleep(3000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertTrue(Fixtures.waitFor(() -> text(activity, R.id.tv_FormatSD).equals("Formatted")));
    }
}
