/*
 * Tests the alarm list's video actions against CameraStandIn. Each test takes one of its
 * recordings, places an alarm a few seconds into it, opens AlarmMessageActivity and clicks the
 * first row's download button or the row itself. A download is checked as an MP4 file under
 * ScreenShotPath plus the user id, named CAM001 plus the alarm's time. Other tests cover the
 * hole-punch link type, a row deleted mid-download, playback, an offline camera and alarms with no
 * clip or no card. The class runs in native graphics mode, and MessagesFixture.settle runs after
 * each test.
 */
package com.solrinor.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.solrinor.activity.R;
import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.CameraStandIn;
import com.solrinor.utils.ConfigInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.solrinor.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm's clip on the camera's card, from the alarm list: played, or downloaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmClipTest {

    @After
    public void tearDown() throws InterruptedException {
        MessagesFixture.settle();
    }

    private static View alarmRow(Date time) throws Exception {
        // dowhat 2 is the path used unless a test asks for another.
        return alarmRow(time, 2);
    }

    /** The alarm list with one alarm of the camera (reached by path dowhat) at time, and the newer ones given; its first row. */
    private static View alarmRow(Date time, int dowhat, String... newer) throws Exception {
        // Logs in, then stores the alarm's time as yyyy-MM-dd HH:mm:ss; the newer alarms are given
        // already formatted.
        MessagesFixture.logIn("ann");
        MessagesFixture.camera.put("dowhat", dowhat);
        ApiServer.store.addAlarm(MessagesFixture.camera, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
        for (String other : newer) {
            ApiServer.store.addAlarm(MessagesFixture.camera, other);
        }
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.loadmoreList);
        // Waits for more children than one plus the newer alarms: with none at least two, with one
        // at least three.
        assertTrue(waitFor(() -> list.getChildCount() > 1 + newer.length));
        return list.getChildAt(0);
    }

    @Test
    public void theClipOfAnAlarmDownloadsIntoTheAlbumFolder() throws Exception {
        // Recording 2 of CameraStandIn, with the alarm 5 s after its start.
        CameraStandIn.Recording recording = CameraStandIn.start(ApiServer::desKey).recordings().get(2);
        Date alarm = new Date(recording.start.getTime() + 5000);
        View row = alarmRow(alarm);
        // The expected path is the user's folder under ScreenShotPath, and the file name is
        // CAM001, then the 14-digit alarm time from year to second, then .mp4.
        File clip = new File(ConfigInfo.ScreenShotPath + UserInfoBean.getInstance().getUserID(),
                "CAM001" + new SimpleDateFormat("yyyyMMddHHmmss").format(alarm) + ".mp4");
        assertTrue(!clip.exists());

        row.findViewById(R.id.dwon_video_btn).performClick();
        assertTrue(waitFor(() -> "Download finished".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(clip.exists());
        // Bytes 4 to 7 of an MP4 file hold the ftyp box type, so reading them checks the format.
        assertEquals("an MP4 file", "ftyp", new String(java.nio.file.Files.readAllBytes(clip.toPath()), 4, 4));
        // The row is found again through its parent, because the list may rebind it; after the
        // download its play_img must show.
        assertTrue(waitFor(() -> ((ListView) row.getParent()).getChildAt(0).findViewById(R.id.play_img).getVisibility() == View.VISIBLE));
    }

    @Test
    public void theClipComesOverTheHolePunchToo() throws Exception {
        CameraStandIn.Recording recording = CameraStandIn.start(ApiServer::desKey).recordings().get(2);
        Date alarm = new Date(recording.start.getTime() + 2000);
        // dowhat 4 takes the hole punch path; Media_Link_Type still being 4 after the download
        // shows the relay was not used.
        View row = alarmRow(alarm, 4);
        File clip = new File(ConfigInfo.ScreenShotPath + UserInfoBean.getInstance().getUserID(),
                "CAM001" + new SimpleDateFormat("yyyyMMddHHmmss").format(alarm) + ".mp4");

        row.findViewById(R.id.dwon_video_btn).performClick();
        assertTrue(waitFor(() -> "Download finished".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(clip.exists());
        assertEquals("no fallback to the relay", 4, ConfigInfo.Media_Link_Type);
        // the hole punch's link asks as the first commit does: a connect naming the alarm's moment
        org.json.JSONObject request = null;
        // Keeps the last connect message for CAM001; if none is found the reads below throw and
        // the test fails.
        for (org.json.JSONObject m : CameraStandIn.start(ApiServer::desKey).messages()) {
            if (m.optString("type").equals("connect") && m.optString("sid").equals("CAM001")) {
                request = m;
            }
        }
        assertEquals("4", request.getString("link-type"));
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").format(alarm), request.getString("request-date"));
    }

    @Test
    public void deletingTheRowAboveADownloadLetsTheDownloadFinish() throws Exception {
        CameraStandIn.Recording recording = CameraStandIn.start(ApiServer::desKey).recordings().get(2);
        Date alarm = new Date(recording.start.getTime() + 5000);
        // The extra alarm is newer, so it sits in row 0 and the camera's alarm in row 1.
        ListView list = (ListView) alarmRow(alarm, 2, "2030-01-01 00:00:00").getParent();// a newer alarm, above it
        list.getChildAt(1).findViewById(R.id.dwon_video_btn).performClick();
        // The progress must be showing before row 0 is deleted, so rows shift while the download
        // runs.
        assertTrue(waitFor(() -> list.getChildAt(1).findViewById(R.id.message_center_alarma_dwon_progress).isShown()));
        list.getChildAt(0).findViewById(R.id.btnDelAlarmMess).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(waitFor(() -> "Download finished".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(new File(ConfigInfo.ScreenShotPath + UserInfoBean.getInstance().getUserID(),
                "CAM001" + new SimpleDateFormat("yyyyMMddHHmmss").format(alarm) + ".mp4").exists());
    }

    @Test
    public void anAlarmsRowPlaysItsClip() throws Exception {
        // Recording 0, with the alarm 20 s after its start.
        CameraStandIn.Recording recording = CameraStandIn.start(ApiServer::desKey).recordings().get(0);
        View row = alarmRow(new Date(recording.start.getTime() + 20000));
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, 0, 0);
        // Clicking the row starts PlayBackVideoActivity; the started intent is then used to build
        // that screen.
        Intent playback = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(PlayBackVideoActivity.class.getName(), playback.getComponent().getClassName());

        PlayBackVideoActivity activity = Robolectric.buildActivity(PlayBackVideoActivity.class, playback).setup().get();
        // Loading is over when proView_ll_1 hides; the clock must then show the recording's start
        // to the minute.
        assertTrue(waitFor(() -> activity.findViewById(R.id.proView_ll_1).getVisibility() == View.GONE));
        TextView clock = activity.findViewById(R.id.time_vb_tv);
        assertTrue(waitFor(() -> clock.getText().toString().startsWith(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(recording.start))));
        activity.finish();
    }

    @Test
    public void aCameraGoneOfflineLeavesTheRowNotDownloading() throws Exception {
        View row = alarmRow(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-01 03:00:00"));
        // The camera goes offline only after the list is shown, so the click meets it offline.
        MessagesFixture.camera.put("status", 0);
        row.findViewById(R.id.dwon_video_btn).performClick();
        assertTrue(waitFor(() -> "Camera offline".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        ListView list = (ListView) row.getParent();
        // The row must not be left showing download progress.
        assertTrue(waitFor(() -> list.getChildAt(0).findViewById(R.id.message_center_alarma_dwon_progress).getVisibility() != View.VISIBLE));
    }

    @Test
    public void anAlarmWithoutAClipOrACardSaysSo() throws Exception {
        View row = alarmRow(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-01 03:00:00"));
        row.findViewById(R.id.dwon_video_btn).performClick();
        assertTrue(waitFor(() -> "No recording for this time".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        // With sdcardStatus 0 the same button reports the missing card instead; it is found again
        // through the list.
        MessagesFixture.camera.put("sdcardStatus", "0");
        ((ListView) row.getParent()).getChildAt(0).findViewById(R.id.dwon_video_btn).performClick();
        assertTrue(waitFor(() -> "No SD card in the camera".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }
}
