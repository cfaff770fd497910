package com.solrinor.activity.camera;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.CameraStandIn;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.NetChannelUtils;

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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live view's controls, each through ControlActivity and the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewControlsTest {
    private static CameraStandIn camera;
    private ActivityController<ControlActivity> controller;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        NetChannelUtils.setCURRENT_CHANNEL(NetChannelUtils.WIFI_CHANNEL);
        camera = CameraStandIn.start(ApiServer::desKey);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ControlActivity play(String sid) throws Exception {
        controller = Robolectric.buildActivity(ControlActivity.class, LiveViewFixture.intentFor(LiveViewFixture.camera(sid, 1))).setup();
        ControlActivity activity = controller.get();
        assertTrue(Fixtures.waitFor(() -> activity.isPlayStart));
        return activity;
    }

    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the on-screen hints (OnScreenHint windows) now shown. */
    private static List<String> hints() {
        List<String> texts = new ArrayList<>();
        for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            View hint = root.findViewById(R.id.hint_message);
            if (hint != null) {
                texts.add(((TextView) hint).getText().toString());
            }
        }
        return texts;
    }

    /** _data of the media store's rows under the account's album folder. */
    private static List<String> albumRows(Uri kind) {
        List<String> paths = new ArrayList<>();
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
        assertTrue(Fixtures.waitFor(() -> albumRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size() == 1));
        assertTrue(new File(albumRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0)).length() > 0);

        View record = activity.findViewById(R.id.recordView_rt_img_V);
        record.performClick();
        assertTrue(Fixtures.waitFor(() -> activity.video_record_time_txt.getText().toString().equals("00:00:03")));
        record.performClick();
        assertTrue(Fixtures.waitFor(() -> hints().contains("Recording saved")));
        List<String> videos = albumRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, videos.size());
        try (SeekableByteChannel mp4 = NIOUtils.readableChannel(new File(videos.get(0)))) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(mp4);
            assertEquals(1, demuxer.getVideoTracks().size());
            assertEquals(1, demuxer.getAudioTracks().size());
        }
    }
}
