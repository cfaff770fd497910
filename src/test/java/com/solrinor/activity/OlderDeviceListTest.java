/*
 * Tests the older camera list, DeviceListActivity, hosted under MainTabActivity, against the
 * ApiServer stub. open builds the whole setup on each call, since the class has no @Before: it
 * resets the store, adds bob, binds each given camera to him and sets him as the signed-in user,
 * then starts the list with the login extra and the tab screen as its parent. One test checks rows
 * and taps; the other checks that a drag past the end loads the second page.
 */
package com.solrinor.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.camera.ControlActivity;
import com.solrinor.activity.camera.LiveViewFixture;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older camera list, a page of the older main tab screen: the account's cameras from the cloud; a tap opens the live view. */
@RunWith(RobolectricTestRunner.class)
public class OlderDeviceListTest {

    /** The older camera list as the older main tab screen starts it after a login, on bob's cameras. */
    private static DeviceListActivity open(JSONObject... cameras) throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        ApiServer.store.addAccount("bob", "oldpass1");
        SpUtil.putShareData("USER_id", "bob");
        LiveViewFixture.exchangeKeys();
        for (JSONObject camera : cameras) {
            ApiServer.store.devices.put(camera.getString("sid"), camera);
            // Every camera passed in is bound to bob with the same true flag.
            ApiServer.store.bind(camera.getString("sid"), "bob", true);
        }
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class,
                new Intent().putExtra("login", "1"));
        // The parent is set before setup so the list is created as a child of the tab screen, as
        // the tab host would create it.
        shadowOf(controller.get()).setParent(tabs);
        return controller.setup().get();
    }

    @Test
    public void camerasAreListedAndATapOpensTheLiveView() throws Exception {
        DeviceListActivity devices = open(LiveViewFixture.camera("CAM001", 1), LiveViewFixture.camera("CAM002", 0));

        assertTrue(Fixtures.waitFor(() -> devices.findViewById(R.id.myListView) != null
                && ((ListView) devices.findViewById(R.id.myListView)).getChildCount() == 2));
        ListView list = devices.findViewById(R.id.myListView);
        assertEquals("Porch CAM002", ((TextView) list.getChildAt(1).findViewById(R.id.deviceName)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        // CAM002 was made with status 0, and tapping it starts no activity.
        assertNull(shadowOf(devices).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent live = shadowOf(devices).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), live.getComponent().getClassName());
        // The live view gets the sid as a plain string.
        assertEquals("CAM001", live.getStringExtra("sid"));
    }

    @Test
    public void aDragUpAtTheListsEndAppendsTheNextPage() throws Exception {
        // Eleven cameras, one more than the first page shows: ten rows load first.
        JSONObject[] cameras = new JSONObject[11];
        for (int i = 0; i < cameras.length; i++) {
            // Sids run from CAM010 to CAM020.
            cameras[i] = LiveViewFixture.camera("CAM0" + (10 + i), 1);
        }
        open(cameras);
        // listView is a static field of the activity, read here without holding the activity.
        assertTrue(Fixtures.waitFor(() -> DeviceListActivity.listView != null && DeviceListActivity.listView.getCount() == 10));

        ListView list = DeviceListActivity.listView;
        // Selecting the last loaded row scrolls to the end; the wait ends once the list cannot
        // scroll further down.
        list.setSelection(9);
        assertTrue(Fixtures.waitFor(() -> !list.canScrollVertically(1)));
        // A negative distance moves the finger upward; multiplying by density turns 120 dp into
        // pixels, e.g. 240 px at density 2.
        Fixtures.drag(list, -120 * list.getResources().getDisplayMetrics().density);
        assertTrue(Fixtures.waitFor(() -> DeviceListActivity.listView.getCount() == 11));
    }
}
