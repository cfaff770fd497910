package com.solrinor.activity.camera;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.stubs.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlActivityTest {
    /**
     * Static so the static helpers read the current test's camera; setUp replaces it before every
     * test.
     */
    private static CameraStandIn CAMERA;
    private ActivityController<ControlActivity> controller;

    @Before
    public void setUp() throws Exception {
        CAMERA = LiveViewFixture.prepare();
    }

    @After
    public void tearDown() {
        LiveViewFixture.close(controller);
        controller = null;
    }

    private ControlActivity open(JSONObject camera) throws Exception {
        controller = Robolectric.buildActivity(ControlActivity.class, LiveViewFixture.intentFor(camera)).setup();
        return controller.get();
    }

    private static int colours(Bitmap bitmap) {
        Set<Integer> colours = new HashSet<>();
        // Samples one pixel in every 4x4 block, so a 100x100 picture yields 625 samples. More than
        // 10 distinct colours rules out a blank or flat fill.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        return colours.size();
    }

    private static List<String> soundCommands() {
        List<String> cmds = new ArrayList<>();
        for (org.json.JSONObject m : CAMERA.messages()) {
            String cmd = m.optString("cmd");
            // Only running and pause without control_number are kept, and they are returned in log
            // order so the sound test can compare their sequence.
            if (!m.has("control_number") && (cmd.equals("running") || cmd.equals("pause"))) {
                cmds.add(cmd);
            }
        }
        return cmds;
    }

    @Test
    public void opensLiveVideoAndDrawsTheCamerasMovingPicture() throws Exception {
        ControlActivity activity = open(LiveViewFixture.camera("CAM001", 1));
        View progress = activity.findViewById(R.id.proView_ll_1);
        // The tile's progress view going away marks the video as started; the preview image is
        // hidden too.
        assertTrue(Fixtures.waitFor(() -> progress.getVisibility() == View.GONE));

        assertEquals(View.GONE, activity.findViewById(R.id.previewImg).getVisibility());
        assertEquals("Porch CAM001", ((TextView) activity.findViewById(R.id.title_center_txt)).getText().toString());
        // A camera with no dowhat connects with link-type 2; the path test checks 3 and 5 for
        // dowhat 3 and 5.
        assertEquals("2", linkType("CAM001"));
        View tile = activity.findViewById(R.id.process_view_layout_1);
        Bitmap first = LiveViewFixture.picture(tile);
        assertTrue("a picture is drawn", colours(first) > 10);
        assertTrue("the picture moves", Fixtures.waitFor(() -> !LiveViewFixture.picture(tile).sameAs(first)));

        // two fingers spread apart zoom the picture in
        pinch(tile, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 500);
        pinch(tile, MotionEvent.ACTION_MOVE, 50, 550);
        pinch(tile, MotionEvent.ACTION_MOVE, 0, 600);
        assertTrue(activity.isZoomIn);
    }

    /** Two fingers on one line of view, at x a and b. */
    private static void pinch(View view, int action, float a, float b) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? a : b;
            at[i].y = 100;
        }
        // Both pointers, ids 0 and 1, sit at y 100, with zero meta and button state, precision 1,
        // and zero device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void soundSwitchSendsRunningThenPauseToTheCamera() throws Exception {
        ControlActivity activity = open(LiveViewFixture.camera("CAM002", 1));
        // Clicks only after playback starts. before excludes sound commands already in the log, so
        // the check sees exactly the two clicks.
        assertTrue(Fixtures.waitFor(() -> activity.isPlayStart));
        int before = soundCommands().size();
        View sound = activity.findViewById(R.id.voiceSwitch_LL_V);

        sound.performClick();
        assertTrue(Fixtures.waitFor(() -> soundCommands().size() == before + 1));
        sound.performClick();
        assertTrue(Fixtures.waitFor(() -> soundCommands().size() == before + 2));

        List<String> cmds = soundCommands();
        assertEquals(Arrays.asList("running", "pause"), cmds.subList(before, before + 2));
    }

    @Test
    public void pathFollowsDowhatAndAnOfflineCameraShowsItsMessage() throws Exception {
        JSONObject mapped = LiveViewFixture.camera("CAM003", 1);
        mapped.put("dowhat", 3);
        open(mapped);
        assertTrue(Fixtures.waitFor(() -> "3".equals(linkType("CAM003"))));
        // Closes this activity before the next camera opens; tearDown also nulls controller so the
        // @After call does nothing twice.
        tearDown();

        JSONObject relayed = LiveViewFixture.camera("CAM004", 1);
        relayed.put("dowhat", 5);
        open(relayed);
        assertTrue(Fixtures.waitFor(() -> "5".equals(linkType("CAM004"))));
        tearDown();

        // Both status 0 and status 2 must make the progress text read Camera offline.
        for (int status : new int[] { 0, 2 }) {
            TextView proTv = open(LiveViewFixture.camera("OFF" + status, status)).findViewById(R.id.proTv);
            assertTrue(Fixtures.waitFor(() -> proTv.getText().toString().equals("Camera offline")));
            tearDown();
        }
    }

    /** link-type of the camera's first connect request for sid. */
    private static String linkType(String sid) {
        // Returns the first match only, so a later connect for the same sid with another link type
        // does not change the answer.
        for (org.json.JSONObject m : CAMERA.messages()) {
            if (m.optString("type").equals("connect") && m.optString("sid").equals(sid)) {
                return m.optString("link-type");
            }
        }
        return null;
    }
}
