/*
 * Follows a new alarm from the stub cloud to the phone. The first test stores an alarm and expects
 * UCPushNotificationService to have been queued as a started service. After running it, the test
 * checks the single notification: the camera's name as title, "Alarm at" plus the time as text,
 * and a content intent to MainActivity with isAlarm set. The second test opens
 * LockScreenDialogActivity directly with title and content extras and checks its first list row.
 */
package com.solrinor.activity.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinor.Fixtures;
import com.solrinor.activity.LockScreenDialogActivity;
import com.solrinor.activity.R;
import com.solrinor.activity.UCPushNotificationService;
import com.solrinor.stubs.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.solrinor.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new alarm in the cloud reaches the phone as a push notice. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

    @Before
    public void setUp() throws Exception {
        // Logs in "ann" with the fixture camera and gateway bound, so a camera alarm belongs to
        // this account.
        MessagesFixture.logIn("ann");
    }

    @Test
    public void aNewAlarmIsPushedAndPostsANotificationThatOpensTheApp() throws Exception {
        ApiServer.store.addAlarm(MessagesFixture.camera, "2026-12-03 10:15:00");
        // Storing the alarm must by itself request the service start. peekNextStartedService
        // leaves that request queued for runStartedServices below.
        assertEquals(UCPushNotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
        Fixtures.runStartedServices();

        ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls until exactly one notice has been posted, since posting happens only after the
        // service has run.
        assertTrue(waitFor(() -> notices.size() == 1));
        Notification notice = notices.getAllNotifications().get(0);
        assertEquals("Porch", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Alarm at 2026-12-03 10:15:00", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the Intent wrapped in the notification's PendingIntent, so the
        // tap target can be checked without sending it.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("com.solrinor.activity.MainActivity", opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("isAlarm", false));
    }

    @Test
    public void theLockScreenNoticeShowsTheAlarmsText() {
        // Title and content go in as extras, the only input the lock screen activity gets here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenDialogActivity.class)
                .putExtra("title", "Porch").putExtra("content", "Alarm at 10:15");
        LockScreenDialogActivity activity = Robolectric.buildActivity(LockScreenDialogActivity.class, intent).setup().get();
        ListView notices = (ListView) activity.findViewById(R.id.notice_listview);
        // Lays out the notice rows, so getChildAt(0) returns a view.
        shadowOf(notices).populateItems();
        assertEquals("Porch", ((TextView) notices.getChildAt(0).findViewById(R.id.mTitleView)).getText().toString());
        assertEquals("Alarm at 10:15", ((TextView) notices.getChildAt(0).findViewById(R.id.mContentView)).getText().toString());
    }
}
