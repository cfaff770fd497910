/*
 * Tests the older message centre against ApiServer, with one account, one bound camera and two
 * stored alarms. Each test builds the main tab screen first and sets it as the parent of the
 * message centre before setup. Alarms are listed newest first. A long press opens a popup that can
 * delete one alarm directly or, through a confirming dialog, take a second path. Tapping an alarm
 * opens its playback. The system tab lists notices, and a notice carrying a page address opens it
 * in a web screen.
 */
package com.solrinor.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.camera.LiveViewFixture;
import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.base.BaseWebActivity;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.NoticeApi;
import com.solrinor.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older message centre, a page of the older main tab screen: the account's alarms and the system notices. */
@RunWith(RobolectricTestRunner.class)
public class OlderMessageCenterTest {

    /**
     * Built fresh in setUp for each test, with the tab screen already in place as its parent.
     */
    private MessageCenterActivity center;

    /**
     * Both alarms belong to the same camera and are stamped with the account's uid, so the
     * screen's query for the account returns both.
     */
    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        ApiServer.store.addAccount("bob", "oldpass1");
        SpUtil.putShareData("USER_id", "bob");
        LiveViewFixture.exchangeKeys();
        JSONObject camera = LiveViewFixture.camera("CAM001", 1);
        ApiServer.store.devices.put("CAM001", camera);
        ApiServer.store.bind("CAM001", "bob", true);
        ApiServer.store.addAlarm(camera, "2026-12-15 09:00:10").put("uid", "bob");
        ApiServer.store.addAlarm(camera, "2026-12-15 14:30:05").put("uid", "bob");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class);
        // The parent is set on the activity before it is created, so it is already in place when
        // setup() runs onCreate.
        shadowOf(controller.get()).setParent(tabs);
        center = controller.setup().get();
    }

    @Test
    public void alarmsAreListedDeletedAndOpenTheirPlayback() throws Exception {
        ListView list = center.findViewById(R.id.alarmListView);
        // The two stored alarms give the adapter a count of three rows.
        assertTrue(Fixtures.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        // Row 0 holds the later of the two alarm times, so the list is newest first.
        assertEquals("2026-12-15 14:30:05", ((Map<?, ?>) list.getItemAtPosition(0)).get("tvAlarmTime"));

        // The long-press listener is called directly so the popup opens for row 0. The popup's bt1
        // then deletes that alarm.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        center.editPopup.getContentView().findViewById(R.id.bt1).performClick();
        // After the delete there is one alarm in the store and one row fewer in the list. The
        // earlier alarm moves up to row 0.
        assertTrue(Fixtures.waitFor(() -> ApiServer.store.alarms.size() == 1 && list.getAdapter().getCount() == 2));
        assertEquals("2026-12-15 09:00:10", ((Map<?, ?>) list.getItemAtPosition(0)).get("tvAlarmTime"));

        // Tapping the remaining alarm starts its playback. The camera sid is passed as an extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent playback = shadowOf(center).getNextStartedActivity();
        assertEquals(PlayBackVideoActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("CAM001", playback.getStringExtra("sid"));
        // The playback date is put on the UserInfoBean singleton, not on the Intent. Its digits
        // are the alarm time's, with a dash between the date and each time field.
        assertEquals("20261215-09-00-10", com.solrinor.bean.UserInfoBean.getInstance().getPlayBackDate());
        // Opening the alarm also updates its isRead field in the store, and the test waits for
        // that value to become 0.
        assertTrue(Fixtures.waitFor(() -> ApiServer.store.alarms.get(0).getIntValue("isRead") == 0));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The popup's bt2 does not act at once. It opens exitDialog, and only that dialog's OK
        // button goes on to empty the store.
        center.editPopup.getContentView().findViewById(R.id.bt2).performClick();
        TextView ok = center.exitDialog.findViewById(R.id.confirm_ok);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertTrue(Fixtures.waitFor(() -> ApiServer.store.alarms.isEmpty() && list.getAdapter().getCount() == 1));
    }

    @Test
    public void aDragOfSmallMovesReloadsTheAlarms() throws Exception {
        ListView list = center.findViewById(R.id.alarmListView);
        assertTrue(Fixtures.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        // A third alarm is added after the first load, so only a reload can show it.
        ApiServer.store.addAlarm(ApiServer.store.devices.get("CAM001"), "2026-12-16 07:00:00").put("uid", "bob");
        // The drag distance is 120 dp, converted to pixels with the screen density so the gesture
        // covers the same distance on any display.
        Fixtures.drag(list, 120 * list.getResources().getDisplayMetrics().density);
        assertTrue(Fixtures.waitFor(() -> list.getAdapter().getCount() == 4));
        // The new alarm is the latest of the three, so after the reload it sits at row 0.
        assertEquals("2026-12-16 07:00:00", ((Map<?, ?>) list.getItemAtPosition(0)).get("tvAlarmTime"));
    }

    @Test
    public void noticesAreListedUnreadFirstAndARead() throws Exception {
        // The first notice has a title and a page address. The second has an empty title and an
        // empty address.
        ApiServer.store.notices.add(NoticeApi.notice("N2", "New firmware", "about N2", "http://127.0.0.1/n2"));
        ApiServer.store.notices.add(NoticeApi.notice("N1", "", "about N1", ""));
        // textview2 switches the centre to the system notices list, which is a separate ListView.
        center.findViewById(R.id.textview2).performClick();
        ListView list = center.findViewById(R.id.myListView);
        assertTrue(Fixtures.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        TextView newMark = center.findViewById(R.id.system_new_tv);
        // The unread mark is visible while any notice is still unread.
        assertEquals(android.view.View.VISIBLE, newMark.getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(center).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), page.getComponent().getClassName());
        // The web screen receives the notice's page address under the extra "url".
        assertEquals("http://127.0.0.1/n2", page.getStringExtra("url"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Once the second notice is opened too, the mark turns INVISIBLE rather than GONE.
        assertEquals(android.view.View.INVISIBLE, newMark.getVisibility());
    }
}
