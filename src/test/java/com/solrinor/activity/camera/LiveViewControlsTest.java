package com.solrinor.activity.camera;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.bean.UserJsonBean;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.CameraStandIn;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.SHA1Util;
import com.solrinor.widgets.ChoiceBorderView;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live view's controls, each through ControlActivity and the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewControlsTest {
    /**
     * Static so the static helpers read the current test's camera; setUp replaces it before every
     * test.
     */
    private static CameraStandIn camera;
    private ActivityController<ControlActivity> controller;

    @Before
    public void setUp() throws Exception {
        camera = LiveViewFixture.prepare();
    }

    @After
    public void tearDown() {
        LiveViewFixture.close(controller);
        controller = null;
    }

    private ControlActivity play(String sid) throws Exception {
        controller = Robolectric.buildActivity(ControlActivity.class, LiveViewFixture.intentFor(LiveViewFixture.camera(sid, 1))).setup();
        ControlActivity activity = controller.get();
        assertTrue(Fixtures.waitFor(() -> activity.isPlayStart));
        return activity;
    }

    private static void idle(long millis) throws InterruptedException {
        // Runs the main looper every 20 ms of real time until millis have passed, letting
        // background threads post work in between.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the on-screen hints (OnScreenHint windows) now shown. */
    private static List<String> hints() {
        List<String> texts = new ArrayList<>();
        // Searches every window root in WindowManagerGlobal's private mViews list, so a hint shown
        // in any window is found.
        for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            View hint = root.findViewById(R.id.hint_message);
            if (hint != null) {
                texts.add(((TextView) hint).getText().toString());
            }
        }
        return texts;
    }

    /** The control commands (cmd) the camera got from the app, in order. */
    private static List<String> commands() {
        List<String> cmds = new ArrayList<>();
        for (org.json.JSONObject m : camera.messages()) {
            // A message without cmd adds an empty string, so indexes here match positions in the
            // message log.
            cmds.add(m.optString("cmd"));
        }
        return cmds;
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** _data of the media store's rows under the account's album folder. */
    private static List<String> albumRows(Uri kind) {
        List<String> paths = new ArrayList<>();
        // The album folder is ScreenShotPath followed by the user ID; the like pattern folder%
        // matches every file path under it.
        String folder = ConfigInfo.ScreenShotPath + UserInfoBean.getInstance().getUserID();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(kind, null,
                MediaStore.MediaColumns.DATA + " like ?", new String[] { folder + "%" }, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
            }
        }
        return paths;
    }

    @Test
    public void snapshotAndRecordingAreSavedToTheAlbum() throws Exception {
        ControlActivity activity = play("CAM010");
        activity.findViewById(R.id.screenshotImg_V).performClick();
        // Exactly one image row must appear for the snapshot, and the file it names must not be
        // empty.
        assertTrue(Fixtures.waitFor(() -> albumRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size() == 1));
        assertTrue(new File(albumRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0)).length() > 0);

        View record = activity.findViewById(R.id.recordView_rt_img_V);
        record.performClick();
        // Recording is stopped once the timer reads 00:00:03, so the saved video holds about three
        // seconds.
        assertTrue(Fixtures.waitFor(() -> activity.video_record_time_txt.getText().toString().equals("00:00:03")));
        record.performClick();
        assertTrue(Fixtures.waitFor(() -> hints().contains("Recording saved")));
        List<String> videos = albumRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, videos.size());
        // jcodec reads the saved MP4 to check that it holds one video track and one audio track.
        try (SeekableByteChannel mp4 = NIOUtils.readableChannel(new File(videos.get(0)))) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(mp4);
            assertEquals(1, demuxer.getVideoTracks().size());
            assertEquals(1, demuxer.getAudioTracks().size());
        }
    }

    @Test
    public void talkSendsVoiceFramesWhileHeldAndPausesTheCamerasSound() throws Exception {
        ControlActivity activity = play("CAM012");
        activity.findViewById(R.id.voiceSwitch_LL_V).performClick();
        // Sound is switched on first, so the camera has a running command before the talk button
        // is held.
        assertTrue(Fixtures.waitFor(() -> commands().contains("running")));
        int sent = camera.talk().size();
        View talk = activity.findViewById(R.id.pushTalkMicImg_V);
        touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
        // Holding the mic must send more than five voice frames past those counted before the
        // press.
        assertTrue(Fixtures.waitFor(() -> camera.talk().size() > sent + 5));
        touch(talk, MotionEvent.ACTION_UP, 10, 10);
        List<byte[]> voices = new ArrayList<>(camera.talk());// a copy: frames may still arrive
        for (byte[] voice : voices.subList(sent, voices.size())) {
            // Each frame sent while talking must be a whole number of 20-byte blocks: 60 bytes
            // passes, 50 fails.
            assertEquals(0, voice.length % 20);
        }
        List<String> cmds = commands();
        // Talking pauses the camera's sound after it was running. After release, a running must
        // come later than that pause.
        int pause = cmds.lastIndexOf("pause");
        assertTrue(pause > cmds.indexOf("running"));
        assertTrue(Fixtures.waitFor(() -> commands().lastIndexOf("running") > pause));
    }

    @Test
    public void bitRateChoiceReachesTheCameraAndTheLabelFollowsIt() throws Exception {
        ControlActivity activity = play("CAM013");
        // bitRate_LL_V opens the choices and tvLC picks the one the camera must receive as
        // resetBitRate with bitRate 88000.
        ReflectionHelpers.<View>getField(activity, "bitRate_LL_V").performClick();
        ReflectionHelpers.<View>getField(activity, "tvLC").performClick();
        assertTrue(Fixtures.waitFor(() -> {
            for (org.json.JSONObject m : camera.messages()) {
                if (m.optString("cmd").equals("resetBitRate") && m.optString("bitRate").equals("88000")) {
                    return true;
                }
            }
            return false;
        }));
        TextView label = ReflectionHelpers.getField(activity, "bitRateTv_V");
        // The label is checked only after the activity holds 88000 and has enabled the label
        // again.
        assertTrue(Fixtures.waitFor(() -> activity.bitRate == 88000 && label.isEnabled()));
        assertEquals("Smooth", label.getText().toString());
    }

    @Test
    public void rockerTurnsTheCameraAndIsInvertedWhenThePictureIsFlipped() throws Exception {
        // Runs the same leftward drag once unflipped and once with flipStat 1.
        for (String flip : new String[] { "0", "1" }) {
            JSONObject shaking = LiveViewFixture.camera("PTZ" + flip, 1);
            shaking.put("isShake", "1");
            shaking.put("shakeInterval", "200");
            shaking.put("flipStat", flip);
            controller = Robolectric.buildActivity(ControlActivity.class, LiveViewFixture.intentFor(shaking)).setup();
            ControlActivity activity = controller.get();
            assertTrue(Fixtures.waitFor(() -> activity.isPlayStart));
            ReflectionHelpers.<View>getField(activity, "shake_LL_V").performClick();
            View rocker = activity.findViewById(R.id.rockerView);
            assertTrue(Fixtures.waitFor(() -> rocker.isShown() && rocker.getWidth() > 0));
            float cx = rocker.getWidth() / 2f, cy = rocker.getHeight() / 2f;
            touch(rocker, MotionEvent.ACTION_DOWN, cx, cy);
            // Dragging from the centre to the left edge must turn left. With flipStat 1 it must
            // send turnRight, and the opposite turn must not appear in the log.
            touch(rocker, MotionEvent.ACTION_MOVE, 0, cy);
            String expected = flip.equals("1") ? "turnRight" : "turnLeft";
            assertTrue(Fixtures.waitFor(() -> commands().stream().anyMatch(cmd -> cmd.startsWith(expected))));
            touch(rocker, MotionEvent.ACTION_UP, 0, cy);
            String inverted = flip.equals("1") ? "turnLeft" : "turnRight";
            assertTrue(commands().stream().noneMatch(cmd -> cmd.startsWith(inverted)));
            tearDown();
            // Clears the shared log so the first round's commands cannot satisfy the second
            // round's checks.
            camera.messages().clear();
        }
    }

    @Test
    public void videoWallOpensTheNextCameraInItsOwnTile() throws Exception {
        android.content.Intent intent = LiveViewFixture.intentFor(LiveViewFixture.camera("WALL1", 1));
        JSONObject second = LiveViewFixture.camera("WALL2", 1);
        // The second camera goes into both the stub and the account's list, so the wall has a next
        // camera to open.
        ApiServer.store.devices.put("WALL2", second);
        List<DeviceInfoBean> cameras = UserInfoBean.getInstance().getDeviceInfoBeanList();
        cameras.add(JSON.parseObject(second.toJSONString(), DeviceInfoBean.class));
        UserInfoBean.getInstance().setDeviceInfoBeanList(cameras);
        UserJsonBean user = new UserJsonBean();// as the login leaves it
        user.setShowSongList("-1");
        UserInfoBean.getInstance().setUserJsonBean(user);
        controller = Robolectric.buildActivity(ControlActivity.class, intent).setup();
        ControlActivity activity = controller.get();
        assertTrue(Fixtures.waitFor(() -> activity.isPlayStart));
        ReflectionHelpers.<View>getField(activity, "videoWallSwitch_ll_v").performClick();
        assertTrue(Fixtures.waitFor(() -> {
            for (org.json.JSONObject m : camera.messages()) {
                if (m.optString("type").equals("connect") && m.optString("sid").equals("WALL2")) {
                    return true;
                }
            }
            return false;
        }));
        // The second tile's progress view disappears once WALL2's video plays in it.
        View tile = activity.findViewById(R.id.proView_ll_2);
        assertTrue(Fixtures.waitFor(() -> tile.getVisibility() == View.GONE));
    }

    /** Draws the pattern of cells (row * 3 + column) across the lock view, as a finger would. */
    private static void draw(View lock, String cells) {
        // Cells are squares a third of the shorter side, centred in the view. On a 300x600 view
        // each cell is 100, so cell 4 (row 1, column 1) is touched at x 150, y 150 + 150 = 300.
        float size = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '0';
            float x = (lock.getWidth() - size * 3) / 2 + size * (cell % 3 + 0.5f);
            float y = (lock.getHeight() - size * 3) / 2 + size * (cell / 3 + 0.5f);
            // The first cell gets a down and the rest get moves; the last cell also gets an up to
            // end the stroke.
            touch(lock, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == cells.length() - 1) {
                touch(lock, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    /** The live view that the alarm settings' area row opens to draw the area on (the camera list holds the camera). */
    private static Intent areaIntent(String sid) {
        UserInfoBean.getInstance().setDeviceInfoBeanList(new ArrayList<>(Arrays.asList(SettingsFixture.bean(sid))));
        AlarmSetActivity alarm = SettingsFixture.open(AlarmSetActivity.class, sid).get();
        alarm.findViewById(R.id.rlAlarmArea).performClick();
        // The intent started for a result is taken rather than run, so the test builds
        // ControlActivity from it.
        return shadowOf(alarm).getNextStartedActivityForResult().intent;
    }

    @Test
    public void alarmAreaMovedIsSavedAndReadBackWhenOpenedAgain() throws Exception {
        SettingsFixture.login();
        SettingsFixture.camera("AREA1");
        controller = Robolectric.buildActivity(ControlActivity.class, areaIntent("AREA1")).setup();
        ChoiceBorderView border = controller.get().findViewById(R.id.zoom_choiceborder_view);
        // the area's grid is laid out over the video once it plays (its lines are set on the first frame)
        assertTrue(Fixtures.waitFor(() -> border.isShown() && border.getWidth() > 0 && border.getCoordinatePositions()[1] > 0));
        // The drag goes from the centre to 100 left and 50 up in ten steps of 10 and 5, then
        // releases there.
        int[] before = border.getCoordinatePositions();
        float x = border.getWidth() / 2f, y = border.getHeight() / 2f;
        touch(border, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(border, MotionEvent.ACTION_MOVE, x - i * 10, y - i * 5);
        }
        touch(border, MotionEvent.ACTION_UP, x - 100, y - 50);
        int[] moved = border.getCoordinatePositions();
        assertFalse(Arrays.equals(before, moved));
        controller.get().findViewById(R.id.ok_btn).performClick();
        assertTrue(SettingsFixture.toastShows(controller.get().getString(R.string.set_succeed)));

        // A second opening builds its intent from the stored camera. Its four alarm indexes must
        // equal the moved grid in the order start W, end W, start H, end H.
        DeviceInfoBean again = (DeviceInfoBean) areaIntent("AREA1").getSerializableExtra("camera");
        assertArrayEquals(moved, new int[] { again.getAlarmStartWIndex(), again.getAlarmEndWIndex(), again.getAlarmStartHIndex(), again.getAlarmEndHIndex() });
    }

    @Test
    public void lockOpensByPatternAndAfterFiveWrongOnesByTheAccountPassword() throws Exception {
        // The account password is kept as the MD5 of secret1, which the lock's password form must
        // accept.
        UserInfoBean.getInstance().setUserPass(MD5Util.md5("secret1"));
        for (String sid : new String[] { "LOCK1", "LOCK2", "LOCK3" }) {
            JSONObject locked = LiveViewFixture.camera(sid, 1);
            locked.put("lock", "1");
            // The lock holds the hex HMAC-SHA1 of the pattern 0124, so drawing 0124 must open
            // LOCK1.
            locked.put("lockPsd", SHA1Util.hex_hmac_sha1("LOCK_KEY_PLACEHOLDER", "0124"));
            controller = Robolectric.buildActivity(ControlActivity.class, LiveViewFixture.intentFor(locked)).setup();
            ControlActivity activity = controller.get();
            View lock = activity.findViewById(R.id.lock_pattern);
            assertTrue(Fixtures.waitFor(() -> lock.isShown() && lock.getWidth() > 0));
            if (sid.equals("LOCK1")) {
                draw(lock, "0124");
            } else {
                for (int i = 0; i < 5; i++) {
                    // Five wrong patterns hide the lock and bring up the account password field in
                    // its place.
                    draw(lock, "036");
                }
                assertEquals(View.GONE, lock.getVisibility());
                TextView password = activity.findViewById(R.id.userLogin_password_edit);
                // requestFocus returns true only once the field can take focus, so this also waits
                // for it to become usable.
                assertTrue(Fixtures.waitFor(() -> password.isShown() && password.requestFocus()));
                shadowOf(activity).setCurrentFocus(password);// Robolectric's activity keeps its focus apart from the views'
                password.setText(sid.equals("LOCK3") ? "secret2" : "secret1");
                // LOCK3 enters secret2 and presses login three times; LOCK2 enters the right
                // password and presses once.
                for (int i = 0; i < (sid.equals("LOCK3") ? 3 : 1); i++) {
                    activity.findViewById(R.id.btn_login).performClick();
                }
                if (sid.equals("LOCK3")) {
                    // three wrong account passwords log out, and the camera keeps its lock
                    assertTrue(activity.isFinishing());
                    assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isExitLogin", false));
                    assertEquals("1", ApiServer.store.devices.get(sid).getString("lock"));
                    tearDown();
                    continue;
                }
                // The right account password clears the lock on the stub, setting it to -1.
                assertTrue(Fixtures.waitFor(() -> "-1".equals(ApiServer.store.devices.get(sid).getString("lock"))));
            }
            // Whether it opens by pattern or by password, the camera must then start playing.
            assertTrue(Fixtures.waitFor(() -> activity.isPlayStart));
            tearDown();
        }
    }
}
