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

    @Test
    public void camerasAreListedAndATapOpensTheLiveView() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        ApiServer.store.addAccount("bob", "oldpass1");
        SpUtil.putShareData("USER_id", "bob");
        LiveViewFixture.exchangeKeys();
        for (JSONObject camera : new JSONObject[] { LiveViewFixture.camera("CAM001", 1), LiveViewFixture.camera("CAM002", 0) }) {
            ApiServer.store.devices.put(camera.getString("sid"), camera);
            ApiServer.store.bind(camera.getString("sid"), "bob", true);
        }
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class,
                new Intent().putExtra("login", "1"));
        shadowOf(controller.get()).setParent(tabs);
        DeviceListActivity devices = controller.setup().get();

        assertTrue(Fixtures.waitFor(() -> devices.findViewById(R.id.myListView) != null
                && ((ListView) devices.findViewById(R.id.myListView)).getChildCount() == 2));
        ListView list = devices.findViewById(R.id.myListView);
        assertEquals("Porch CAM002", ((TextView) list.getChildAt(1).findViewById(R.id.deviceName)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(devices).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent live = shadowOf(devices).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("CAM001", live.getStringExtra("sid"));
    }
}
