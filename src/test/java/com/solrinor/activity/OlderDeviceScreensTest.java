/*
 * Starts the older device screens with the full sets of extras their callers pass, against a store
 * holding camera CAM001 named Hall, online and bound to bob. The settings screen switches the
 * light, opens the video settings and deletes the camera after a password check; the edit screen
 * saves name and remark to the server and hands both back as its result. A last test switches the
 * older tab screen between two of its tabs.
 */
package com.solrinor.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.camera.LiveViewFixture;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older device screens, started with the extras their callers give: the settings and the name and remark; the older tab screen. */
@RunWith(RobolectricTestRunner.class)
public class OlderDeviceScreensTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        ApiServer.store.addAccount("bob", "oldpass1");
        JSONObject camera = new JSONObject();
        camera.put("sid", "CAM001");
        camera.put("name", "Hall");
        camera.put("status", 1);
        ApiServer.store.devices.put("CAM001", camera);
        ApiServer.store.bind("CAM001", "bob", true);
        SpUtil.putShareData("USER_id", "bob");
        // bob is recorded as the signed-in user before any screen sends a request.
        LiveViewFixture.exchangeKeys();
    }

    @Test
    public void settingsSwitchTheLightAndDeleteTheCamera() throws Exception {
        JSONObject camera = ApiServer.store.devices.get("CAM001");
        // The light starts off on the server; the test later waits for "1".
        camera.put("ledStatus", "0");
        // The saved password hash is stored for the password check before deleting.
        SpUtil.putShareData("user_pass", MD5Util.md5("oldpass1"));
        // The cached device list holds one bean parsed from the same JSON as the server's camera.
        UserInfoBean.getInstance().setDeviceInfoBeanList(new ArrayList<>(Collections.singletonList(JSON.parseObject(camera.toJSONString(), DeviceInfoBean.class))));
        // Every extra is a string, status included ("Online").
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity_2.class).putExtra("userInfoBean", UserInfoBean.getInstance())
                .putExtra("sid", "CAM001").putExtra("name", "Hall").putExtra("ver", "1.2").putExtra("ledStatus", "0").putExtra("soundLeadStatus", "0")
                .putExtra("alarmStatus", "1").putExtra("alarmStartTime", "8").putExtra("alarmEndTime", "20").putExtra("status", "Online")
                .putExtra("init", "1").putExtra("type", "q1").putExtra("showAlarm", "1").putExtra("showOffLineModel", "1")
                .putExtra("offlineModelStatus", "0").putExtra("definition", "2").putExtra("storeStatus", "1").putExtra("lock", "0").putExtra("lockPsd", "");
        DeviceInfoActivity_2 info = Robolectric.buildActivity(DeviceInfoActivity_2.class, intent).setup().get();
        assertEquals("Hall", ((TextView) info.findViewById(R.id.tvDevName)).getText().toString());

        info.findViewById(R.id.tvLed).performClick();
        info.findViewById(R.id.tvLed).performClick();// a second tap while the first command runs is ignored
        // The switch shows on at once, before the server replies.
        assertEquals(R.drawable.ic_switch_on, shadowOf(info.findViewById(R.id.tvLed).getBackground()).getCreatedFromResId());
        // Only one toggle reaches the server, so ledStatus ends at "1" rather than flipping back
        // to "0"; busy clears when the command finishes.
        assertTrue(Fixtures.waitFor(() -> "1".equals(camera.getString("ledStatus")) && !info.busy));

        // Video settings receive the camera as a DeviceInfoBean under "camera".
        info.findViewById(R.id.videoLL).performClick();
        Intent video = shadowOf(info).getNextStartedActivity();
        assertEquals("CAM001", ((DeviceInfoBean) video.getSerializableExtra("camera")).getSid());

        // Deleting asks for the account password; "oldpass1" matches and the camera leaves the
        // store.
        info.findViewById(R.id.dev_info_delete_btn).performClick();
        info.passwordEdit.setText("oldpass1");
        info.loginDialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(Fixtures.waitFor(info::isFinishing));
        assertFalse(ApiServer.store.devices.containsKey("CAM001"));
    }

    @Test
    public void nameAndRemarkAreSavedAtTheCloud() throws Exception {
        // The edit screen receives sid, name, an empty remark, mac and init as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDevInfoActivity.class).putExtra("sid", "CAM001")
                .putExtra("name", "Hall").putExtra("remark", "").putExtra("mac", "00:11:22:33:44:55").putExtra("init", "1");
        EditDevInfoActivity info = Robolectric.buildActivity(EditDevInfoActivity.class, intent).setup().get();
        TextView name = info.findViewById(R.id.tvDevName);
        assertEquals("Hall", name.getText().toString());

        // Name and remark share one editor field, devName_edit; the row tapped first decides which
        // value is saved.
        info.findViewById(R.id.devName).performClick();
        ((EditText) info.findViewById(R.id.devName_edit)).setText("Kitchen");
        info.findViewById(R.id.about_device_edit_next).performClick();
        assertTrue(Fixtures.waitFor(() -> "Kitchen".equals(name.getText().toString())));
        assertEquals("Kitchen", ApiServer.store.devices.get("CAM001").getString("name"));

        info.findViewById(R.id.remark).performClick();
        ((EditText) info.findViewById(R.id.devName_edit)).setText("by the door");
        info.findViewById(R.id.about_device_edit_next).performClick();
        TextView remark = info.findViewById(R.id.tvRemark);
        assertTrue(Fixtures.waitFor(() -> "by the door".equals(remark.getText().toString())));
        assertEquals("by the door", ApiServer.store.devices.get("CAM001").getString("remark"));

        // Back ends the screen with both edited values in its result Intent.
        info.onBackPressed();
        Intent result = shadowOf(info).getResultIntent();
        assertEquals("Kitchen", result.getStringExtra("name"));
        assertEquals("by the door", result.getStringExtra("remark"));
    }

    @Test
    public void theOlderTabScreensTabsSwitch() {
        MainFragmentTab tabs = Robolectric.buildActivity(MainFragmentTab.class).setup().get();
        // Message then albums are opened, so two fragments exist, the first hidden and the albums
        // one shown.
        tabs.findViewById(R.id.id_tab_message).performClick();
        tabs.findViewById(R.id.id_tab_albums).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = tabs.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).isHidden());
        assertFalse(pages.get(1).isHidden());
        ImageButton albums = tabs.findViewById(R.id.id_tab_img_albums);
        // The albums tab icon switches to its selected drawable.
        assertEquals(R.drawable.tab_albums_selected, shadowOf(albums.getDrawable()).getCreatedFromResId());
    }
}
