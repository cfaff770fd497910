/*
 * Plays back recordings of a CameraStandIn through PlayBackVideoActivity and checks each action on
 * both sides. On the screen, the tests compare pixels and read the clock and status texts. On the
 * camera, they read the commands it received. setUp starts the camera, and open builds the
 * playback Intent for a camera and an hour and starts the activity, keeping its controller for
 * tearDown. The static helpers scan CAMERA.messages() and keep the last jump point or play/pause
 * command. Native graphics mode makes views draw real pixels, which the pixel comparisons need.
 */
package com.solrinor.activity.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.mediaVideo.DrawImage;
import com.solrinor.stubs.CameraStandIn;
import com.solrinor.utils.ConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayBackVideoActivityTest {
    /**
     * Static so the static helpers can reach it; setUp replaces it before every test.
     */
    private static CameraStandIn CAMERA;
    /**
     * Stays null if a test fails before open, and LiveViewFixture.close accepts null.
     */
    private ActivityController<PlayBackVideoActivity> controller;

    @Before
    public void setUp() throws Exception {
        CAMERA = LiveViewFixture.prepare();
    }

    @After
    public void tearDown() {
        LiveViewFixture.close(controller);
        controller = null;
    }

    /** Opens the recording of date (yyyyMMdd-HH). */
    private PlayBackVideoActivity open(String sid, String date) throws Exception {
        // Status 1 marks the camera as online.
        return open(LiveViewFixture.camera(sid, 1), date);
    }

    private PlayBackVideoActivity open(com.alibaba.fastjson.JSONObject camera, String date) throws Exception {
        Intent intent = LiveViewFixture.playbackIntentFor(camera, date);
        controller = Robolectric.buildActivity(PlayBackVideoActivity.class, intent).setup();
        // the manifest's screenOrientation, which Robolectric does not apply
        controller.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return controller.get();
    }

    /** The length in the bottom bar, a window of its own. */
    private static TextView duration() {
        // The bottom bar lives in a separate window, so the activity's findViewById cannot reach
        // it; every root view is searched instead.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            TextView duration = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.duration);
            if (duration != null) {
                return duration;
            }
        }
        return null;
    }

    private static String hourOf(CameraStandIn.Recording recording) {
        // Formats the start as the playback date form, so a recording starting in hour 9 gives a
        // date ending in "-09".
        return new SimpleDateFormat("yyyyMMdd-HH").format(recording.start);
    }

    /** The picture holds still for a second. */
    private static boolean still(View view) {
        Bitmap before = LiveViewFixture.picture(view);
        // Fifty rounds of about 20 ms each add up to roughly one second of real time.
        for (int i = 0; i < 50; i++) {
            // Idling first applies frame updates that were posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
            LockSupport.parkNanos(20_000_000L);// Robolectric's SystemClock.sleep only moves its clock
        }
        return LiveViewFixture.picture(view).sameAs(before);
    }

    @Test
    public void playsTheRecordingPausesAndResumes() throws Exception {
        // The first recording runs one minute, which the "00:01:00" length below confirms.
        CameraStandIn.Recording minute = CAMERA.recordings().get(0);
        PlayBackVideoActivity activity = open("PB001", hourOf(minute));
        View progress = activity.findViewById(R.id.proView_ll_1);
        assertTrue(Fixtures.waitFor(() -> progress.getVisibility() == View.GONE));

        TextView clock = activity.findViewById(R.id.time_vb_tv);
        // The clock's first 16 characters must equal the recording's start minute.
        assertTrue(Fixtures.waitFor(() -> clock.getText().toString().startsWith(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(minute.start))));
        // full screen: the screen turns to landscape, where the bottom bar shows the length
        activity.findViewById(R.id.title_right_ll).performClick();
        // Switching the qualifiers and then sending a configuration change stands in for the
        // rotation that full screen requests.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(Fixtures.waitFor(() -> duration() != null && duration().isShown()));
        assertEquals("00:01:00", duration().getText().toString());
        View tile = activity.findViewById(R.id.process_view_layout_1);
        Bitmap first = LiveViewFixture.picture(tile);
        // Playback is judged by changing pixels, not by a flag.
        assertTrue("the recording plays", Fixtures.waitFor(() -> !LiveViewFixture.picture(tile).sameAs(first)));

        View play = activity.findViewById(R.id.playImg_V);
        play.performClick();
        assertTrue(Fixtures.waitFor(() -> lastPlaybackCommand().equals("playback-pause")));
        // a slow, busy machine may still be drawing what came before the pause: wait while it does
        long sentBeforePause = (CAMERA.playbackSecond("PB001") + 1) * 1000L;
        DrawImage drawer = activity.controlUDPSocket.mDrawImage;
        boolean still;
        int drawn;
        do {
            drawn = drawer.currentRenderFrames;
            still = Fixtures.waitFor(() -> still(tile));
        } while (!still && drawer.currentRenderFrames > drawn && drawer.videoTime < sentBeforePause);
        assertTrue("pause holds the picture", still);
        play.performClick();
        // Snapshot taken right after the click, before the play command is confirmed, so the wait
        // below must see new frames.
        Bitmap paused = LiveViewFixture.picture(tile);
        assertTrue(Fixtures.waitFor(() -> lastPlaybackCommand().equals("playback-play")));
        assertTrue("play moves it again", Fixtures.waitFor(() -> !LiveViewFixture.picture(tile).sameAs(paused)));
    }

    @Test
    public void draggingTheRulerMovesTheCamerasPlayback() throws Exception {
        PlayBackVideoActivity activity = open("PB002", hourOf(CAMERA.recordings().get(0)));
        assertTrue(Fixtures.waitFor(() -> activity.isPlayStart));
        // Playback must start near the beginning, so the jump below is measured from there.
        assertTrue(CAMERA.playbackSecond("PB002") < 20);
        View ruler = activity.findViewById(R.id.scalePanel_V);
        // At density 1 this is 2 seconds per pixel, so 30 s is a 15-pixel drag; at density 2 it is
        // 30 pixels.
        float secondsPerPixel = 2 / ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float x = ruler.getWidth() / 2f;
        // 30 s on: the ruler runs right to left
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 30 / secondsPerPixel, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 30 / secondsPerPixel, 10, 0));

        assertTrue(Fixtures.waitFor(() -> CAMERA.playbackSecond("PB002") >= 30));
        int point = -1;
        // Only the last jump the camera received counts.
        for (org.json.JSONObject m : CAMERA.messages()) {
            if (m.optString("cmd").equals("jump")) {
                point = m.getInt("point");
            }
        }
        assertTrue("jump to " + point, point >= 30 && point < 45);
    }

    @Test
    public void theSolrinorLayoutsButtonsGoThirtySecondsOnAndBack() throws Exception {
        // A static channel setting that switches the layout to the one with skip buttons; finally
        // resets it so later tests get the default.
        ConfigInfo.CHANNEL_UVRM2M = "solrinor";
        try {
            PlayBackVideoActivity activity = open("PB005", hourOf(CAMERA.recordings().get(0)));
            assertTrue(Fixtures.waitFor(() -> activity.isPlayStart));
            activity.findViewById(R.id.fastforward_vb_img_V).performClick();
            assertTrue(Fixtures.waitFor(() -> lastJump() >= 29));
            int on = lastJump();
            // the recording starts on the minute: the clock's seconds are the point
            TextView clock = activity.findViewById(R.id.time_vb_tv);
            // In the clock's "yyyy/MM/dd HH:mm:ss" form, the seconds start at index 17; reaching
            // the jump point plus 3 shows the clock ran on after the jump.
            assertTrue(Fixtures.waitFor(() -> Integer.parseInt(clock.getText().toString().substring(17)) >= on + 3));
            activity.findViewById(R.id.retreatquickly_VB_V).performClick();
            assertTrue(Fixtures.waitFor(() -> lastJump() < on));
            // The back button must land 26 to 30 seconds before the forward jump.
            assertTrue("back " + (on - lastJump()), on - lastJump() >= 26 && on - lastJump() <= 30);
        } finally {
            ConfigInfo.CHANNEL_UVRM2M = "";
        }
    }

    @Test
    public void aJumpWhilePausedPlaysOnAndTheClockRunsAgain() throws Exception {
        ConfigInfo.CHANNEL_UVRM2M = "solrinor";
        try {
            PlayBackVideoActivity activity = open("PB007", hourOf(CAMERA.recordings().get(0)));
            assertTrue(Fixtures.waitFor(() -> activity.isPlayStart));
            activity.findViewById(R.id.playImg_V).performClick();
            assertTrue(Fixtures.waitFor(() -> lastPlaybackCommand().equals("playback-pause")));
            activity.findViewById(R.id.fastforward_vb_img_V).performClick();
            // A jump while paused must also send play, or the clock would stay stopped.
            assertTrue(Fixtures.waitFor(() -> lastJump() >= 29 && lastPlaybackCommand().equals("playback-play")));
            int on = lastJump();
            TextView clock = activity.findViewById(R.id.time_vb_tv);
            assertTrue(Fixtures.waitFor(() -> Integer.parseInt(clock.getText().toString().substring(17)) >= on + 3));
        } finally {
            ConfigInfo.CHANNEL_UVRM2M = "";
        }
    }

    /**
     * Returns -1 when the camera has received no jump.
     */
    private static int lastJump() {
        int point = -1;
        for (org.json.JSONObject m : CAMERA.messages()) {
            if (m.optString("cmd").equals("jump")) {
                // optInt gives 0 when a jump has no point.
                point = m.optInt("point");
            }
        }
        return point;
    }

    @Test
    public void theEndOfTheRecordingShowsTheEndMessage() throws Exception {
        // The third recording is ten seconds long, so it ends within the wait.
        CameraStandIn.Recording tenSeconds = CAMERA.recordings().get(2);
        TextView status = open("PB003", hourOf(tenSeconds)).findViewById(R.id.status_tip_tv);
        assertTrue(Fixtures.waitFor(() -> status.isShown() && status.getText().toString().equals("Playback finished")));
    }

    @Test
    public void anHourWithoutRecordingsOrACameraWithoutACardSaysSo() throws Exception {
        // This hour has no recordings.
        TextView status = open("PB004", "20200101-03").findViewById(R.id.status_tip_tv);
        assertTrue(Fixtures.waitFor(() -> status.isShown() && status.getText().toString().equals("No recording for this time")));
        // Closes the first screen, because the open below replaces the controller that tearDown
        // would close.
        LiveViewFixture.close(controller);

        com.alibaba.fastjson.JSONObject cardless = LiveViewFixture.camera("PB006", 1);
        // An sdcardStatus of "0" marks the camera as having no card.
        cardless.put("sdcardStatus", "0");
        TextView noCard = open(cardless, hourOf(CAMERA.recordings().get(0))).findViewById(R.id.status_tip_tv);
        assertTrue(Fixtures.waitFor(() -> noCard.isShown() && noCard.getText().toString().equals("No SD card in the camera")));
    }

    private static String lastPlaybackCommand() {
        // Stays empty when no playback command was sent.
        String last = "";
        for (org.json.JSONObject m : CAMERA.messages()) {
            if (m.optString("cmd").startsWith("playback-")) {
                last = m.optString("cmd");
            }
        }
        return last;
    }
}
