/*
 * Tests the message tab, hosted as HomeActivity hosts it, against the stub cloud with two alarms:
 * a camera alarm on 1 December and a gateway alarm on 2 December. shown() hosts the tab and polls
 * until the adapter holds the expected number of rows, not counting footer views. The tests then
 * tap rows, long-press and use the mark and delete buttons, and confirm each action through the
 * buttons of the latest dialog. Read state is checked on the alarm objects that addAlarm returned:
 * a value of 1 stays unread and 0 means marked read.
 */
package com.solrinor.activity.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.activity.MessageFrag;
import com.solrinor.activity.R;
import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.solrinor.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab: the account's alarms from the cloud, read marks and deletes. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragTest {
    /**
     * Held so that tests can read the isRead value that the app's requests set on each stored
     * alarm.
     */
    private JSONObject terminalAlarm;
    private JSONObject cameraAlarm;

    @Before
    public void setUp() throws Exception {
        MessagesFixture.logIn("ann");
        cameraAlarm = ApiServer.store.addAlarm(MessagesFixture.camera, "2026-12-01 08:00:00");
        // Added second and with the later time, so the newest-first order puts the gateway alarm
        // on top.
        terminalAlarm = ApiServer.store.addAlarm(MessagesFixture.gateway, "2026-12-02 09:30:00");
    }

    private static ListView list(MessageFrag frag) {
        return (ListView) frag.getView().findViewById(R.id.loadmoreList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The width of the picture a row shows (the snapshot, 400 wide, is decoded at a third). */
    private static int thumbnailWidth(View row) {
        Drawable picture = ((ImageView) row.findViewById(R.id.img)).getDrawable();
        // Gives 0 while the row holds no bitmap, so a poll on this value keeps waiting until the
        // snapshot has been decoded.
        return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap().getWidth() : 0;
    }

    private static MessageFrag shown(int rows) throws InterruptedException {
        MessageFrag frag = MessagesFixture.host(MessageFrag.class);
        // With rows = 2, this needs at least 2 laid-out children and exactly 2 adapter items
        // besides footers. Both must hold, because the children can exist before the data has
        // arrived.
        assertTrue(waitFor(() -> list(frag).getChildCount() > rows - 1 && rows(list(frag)) == rows));
        return frag;
    }

    private static void click(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    @Test
    public void listsAlarmsNewestFirstAndTapOnATerminalAlarmMarksItRead() throws Exception {
        MessageFrag frag = shown(2);
        View first = list(frag).getChildAt(0);
        assertEquals("Hall gateway", text(first, R.id.deviceName));
        assertEquals("2026-12-02 09:30:00", text(first, R.id.tvAlarmTime));
        assertEquals(View.VISIBLE, first.findViewById(R.id.alarm_new_message_imageV).getVisibility());
        assertEquals("Porch", text(list(frag).getChildAt(1), R.id.deviceName));
        // 400 / 3 uses integer division, so the expected width is 133.
        assertTrue(waitFor(() -> thumbnailWidth(list(frag).getChildAt(1)) == 400 / 3));

        list(frag).performItemClick(first, 0, 0);
        // The tap on a terminal alarm must turn its isRead from 1 to 0 in the store. The camera
        // alarm checked below must stay at 1.
        assertTrue(waitFor(() -> terminalAlarm.getIntValue("isRead") == 0));
        assertTrue(waitFor(() -> list(frag).getChildAt(0).findViewById(R.id.alarm_new_message_imageV).getVisibility() == View.GONE));
        assertEquals(1, cameraAlarm.getIntValue("isRead"));
    }

    @Test
    public void tapOnACameraAlarmOpensItsRecordingAtTheAlarmsTime() throws Exception {
        MessageFrag frag = shown(2);
        // Row 1 is the camera alarm, and tapping it opens playback instead of only marking it
        // read.
        list(frag).performItemClick(list(frag).getChildAt(1), 1, 1);
        Intent playback = shadowOf(frag.getActivity()).getNextStartedActivity();
        assertEquals(PlayBackVideoActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("CAM001", playback.getStringExtra("sid"));
        // The alarm time "2026-12-01 08:00:00" must reach UserInfoBean as the playback date
        // "20261201-08-00-00".
        assertEquals("20261201-08-00-00", UserInfoBean.getInstance().getPlayBackDate());
        assertTrue(waitFor(() -> list(frag).getChildAt(1).findViewById(R.id.alarm_new_message_imageV).getVisibility() == View.GONE));
    }

    @Test
    public void longPressDeletesOneAlarmAndMarkAllReadsTheRest() throws Exception {
        MessageFrag frag = shown(2);
        ListView list = list(frag);
        // The long-press listener is called directly on row 0 (the gateway alarm). The dialog it
        // opens is confirmed through btnRight.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        click(R.id.btnRight);
        // Waits until both the store and the adapter are down to one alarm, since the list changes
        // only after the delete reply.
        assertTrue(waitFor(() -> ApiServer.store.alarms.size() == 1 && rows(list) == 1));
        assertEquals("Porch", text(list.getChildAt(0), R.id.deviceName));

        frag.getView().findViewById(R.id.btn_mark).performClick();
        // Mark-all is confirmed through btnLeft, unlike the single delete, which is confirmed
        // through btnRight.
        click(R.id.btnLeft);
        assertTrue(waitFor(() -> cameraAlarm.getIntValue("isRead") == 0));
        assertTrue(waitFor(() -> list(frag).getChildAt(0).findViewById(R.id.alarm_new_message_imageV).getVisibility() == View.GONE));
    }

    @Test
    public void afterOneAlarmIsDeletedTheListStillHoldsEveryOtherAlarm() throws Exception {
        // Adds camera alarms for 1 to 9 November, giving 11 alarms in all. The "0" prefix makes
        // two-digit days only for day values up to 9.
        for (int day = 1; day <= 9; day++) {
            ApiServer.store.addAlarm(MessagesFixture.camera, "2026-11-0" + day + " 07:00:00");
        }
        MessageFrag frag = MessagesFixture.host(MessageFrag.class);
        ListView list = list(frag);
        // Only 10 of the 11 alarms are listed at first, from 2 December down to 2 November.
        assertTrue(waitFor(() -> list.getChildCount() > 0 && rows(list) == 10));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        click(R.id.btnRight);
        // the newest alarm is gone and the one that was on the next page is listed
        assertTrue(waitFor(() -> rows(list) == 10 && !"2026-12-02 09:30:00".equals(time(list, 0))));
        // After 2 December is deleted, the ten rows run from 1 December down to 1 November, so row
        // 9 is the alarm that was not listed before.
        assertEquals("2026-11-01 07:00:00", time(list, 9));
    }

    private static int rows(ListView list) {
        // Gives 0 before the first reply sets an adapter. Footers are subtracted, so an adapter
        // count of 11 with one footer means 10 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static Object time(ListView list, int row) {
        // Each adapter item is a Map, and its alarm time is held under the key "tvAlarmTime".
        return ((java.util.Map<?, ?>) list.getAdapter().getItem(row)).get("tvAlarmTime");
    }

    @Test
    public void deleteAllEmptiesTheStoreAndShowsTheNoMessageText() throws Exception {
        MessageFrag frag = shown(2);
        frag.getView().findViewById(R.id.btn_delete).performClick();
        // Delete-all is confirmed through btnLeft. Afterwards the store must be empty, the list
        // hidden and the "No messages" text shown.
        click(R.id.btnLeft);
        TextView none = (TextView) frag.getView().findViewById(R.id.tv_none_message);
        assertTrue(waitFor(() -> none.getVisibility() == View.VISIBLE));
        assertTrue(ApiServer.store.alarms.isEmpty());
        assertEquals("No messages", none.getText().toString());
        assertEquals(View.GONE, list(frag).getVisibility());
    }
}
