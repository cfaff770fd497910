package com.solrinor.activity.home;

import android.view.View;
import android.widget.ListView;

import com.solrinor.activity.R;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.CameraStandIn;
import com.solrinor.utils.ConfigInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.solrinor.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Downloading an alarm's clip from the camera's card, from the alarm list. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClipDownloadTest {

    @After
    public void tearDown() throws InterruptedException {
        MessagesFixture.settle();
    }

    /** The alarm list with one alarm of the camera at time; its row. */
    private static View alarmRow(Date time) throws Exception {
        MessagesFixture.logIn("ann");
        ApiServer.store.addAlarm(MessagesFixture.camera, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.loadmoreList);
        assertTrue(waitFor(() -> list.getChildCount() > 1));
        return list.getChildAt(0);
    }

    @Test
    public void theClipOfAnAlarmDownloadsIntoTheAlbumFolder() throws Exception {
        CameraStandIn.Recording recording = CameraStandIn.start(ApiServer::desKey).recordings().get(2);
        Date alarm = new Date(recording.start.getTime() + 5000);
        View row = alarmRow(alarm);
        File clip = new File(ConfigInfo.ScreenShotPath + UserInfoBean.getInstance().getUserID(),
                "CAM001" + new SimpleDateFormat("yyyyMMddHHmmss").format(alarm) + ".mp4");
        assertTrue(!clip.exists());

        row.findViewById(R.id.dwon_video_btn).performClick();
        assertTrue(waitFor(() -> "Download finished".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(clip.exists());
        assertEquals("an MP4 file", "ftyp", new String(java.nio.file.Files.readAllBytes(clip.toPath()), 4, 4));
        assertTrue(waitFor(() -> ((ListView) row.getParent()).getChildAt(0).findViewById(R.id.play_img).getVisibility() == View.VISIBLE));
    }

    @Test
    public void anAlarmWithoutAClipSaysSo() throws Exception {
        View row = alarmRow(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-01 03:00:00"));
        row.findViewById(R.id.dwon_video_btn).performClick();
        assertTrue(waitFor(() -> "No recording for this time".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }
}
