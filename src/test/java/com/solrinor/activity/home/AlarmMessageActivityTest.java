/*
 * Opens the alarm list screen and checks what it shows for a logged-in account that has one stored
 * alarm, a gateway alarm. The first row must name the gateway and show the unread marker, and the
 * screen title must read "Alarm messages". Login and the stub cloud come from MessagesFixture, and
 * each test ends by settling the wait dialog.
 */
package com.solrinor.activity.home;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.stubs.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.solrinor.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The alarm list screen of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessageActivityTest {

    @After
    public void tearDown() throws InterruptedException {
        // Runs after each test so that a reply still in flight closes its dialog before the next
        // test builds its screens.
        MessagesFixture.settle();
    }

    @Test
    public void listsTheAccountsAlarms() throws Exception {
        MessagesFixture.logIn("ann");
        // Stores a single alarm for the fixture gateway before the screen is built, so the first
        // request the screen makes already finds it.
        ApiServer.store.addAlarm(MessagesFixture.gateway, "2026-12-02 09:30:00");
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.loadmoreList);
        // The alarms arrive in a reply that comes later, so the test polls until the list has more
        // than one child instead of reading the rows at once.
        assertTrue(waitFor(() -> list.getChildCount() > 1));
        View row = list.getChildAt(0);
        assertEquals("Hall gateway", ((TextView) row.findViewById(R.id.deviceName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.alarm_new_message_imageV).getVisibility());
        assertEquals("Alarm messages", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }
}
