/*
 * Walks each way of adding a device, from picking its type to the success screen, against
 * ApiServer and a NewCameraStandIn that answers as the device. Each screen is reached by taking
 * the Intent that the previous screen started for a result and building it with Robolectric.
 * runUntil moves the main looper's clock forward while background replies arrive. Every test logs
 * in as alice and exchanges keys first. The camera a test creates is stopped afterwards. The tests
 * check the device and binding records in the store, the values the device received, and the
 * toasts and dialogs shown when adding is refused.
 */
package com.solrinor.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.HomeActivity;
import com.solrinor.activity.R;
import com.solrinor.activity.bind.QrBindActivity;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.NewCameraStandIn;
import com.solrinor.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a camera, from the device type to "added", against the replacement cloud and a stand-in of the new camera. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    /**
     * Set by each test that needs a device to answer, and left null by those that do not. tearDown
     * stops it only when it is set.
     */
    private NewCameraStandIn camera;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        ApiServer.store.addAccount("alice", "alice123");
        SpUtil.putShareData("USER_id", "alice");
        // Robolectric's ShadowMediaPlayer needs media info for any source it is given. Every
        // source here gets a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // A one-slot array lets the anonymous listener set a flag that the enclosing method can
        // read.
        final boolean[] done = new boolean[1];
        // Either callback sets the flag, so setUp waits only for an answer to the key exchange. It
        // does not check that the exchange succeeded.
        Fixtures.exchangeKeys(Robolectric.buildActivity(Activity.class).setup().get(), "YOUR_HMAC_KEY", new RequestListener() {
            public void requestSuccess(String url, String json, String status, Object tag) {
                done[0] = true;
            }

            public void requestFail(String url, String json, int code, String msg) {
                done[0] = true;
            }
        });
        assertTrue(Fixtures.waitFor(() -> done[0]));
    }

    @After
    public void tearDown() {
        if (camera != null) {
            camera.stop();
        }
    }

    /** Runs the main looper's clock on, a second at a time, until condition holds (at most 40 s of real time). */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        // Each pass fakes one second of looper time and then sleeps 50 ms of real time, so replies
        // from ApiServer on other threads can land. This gives at most about 800 passes before the
        // 40 s deadline.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so running out of time fails the test
        // here.
        assertTrue(condition.getAsBoolean());
    }

    /** The screen from started next, built from the Intent it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // The screen is started by a tap or a reply that may still be pending, so the looper is
        // run until an Intent is queued.
        runUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        // getNext removes the Intent from the queue, so the following call to next sees the screen
        // started after it.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first entry of the device's bindings, so the device must have at least one
     * binding. The device's name is expected to be "Camera".
     */
    private static void assertStoredUnderAlice(String sid, String type) {
        JSONObject device = ApiServer.store.devices.get(sid);
        assertEquals(type, device.getString("type"));
        assertEquals("Camera", device.getString("name"));
        assertEquals("alice", ApiServer.store.boundUsers.get(sid).get(0).getString("uid"));
    }

    @Test
    public void smartLinkAddsTheCameraToTheAccount() throws Exception {
        // The NewCameraStandIn stands for device CAM900 with type c1.
        camera = new NewCameraStandIn("CAM900", "c1");
        ConnectSolrinorActivity connect = Robolectric.buildActivity(ConnectSolrinorActivity.class).setup().get();
        connect.findViewById(R.id.connectBtn).performClick();
        // The path runs from connect to type grid to Wi-Fi entry, then the LED check, the time
        // zone, the binding screen and finally success.
        SelectDeviceActivity select = next(connect, SelectDeviceActivity.class);
        GridView grid = select.findViewById(R.id.device_listview_grid);
        // Grid position 0 is the type that leads through the Wi-Fi and LED screens.
        shadowOf(grid).performItemClick(0);

        InputWifiInfoActivity input = next(select, InputWifiInfoActivity.class);
        type(input, R.id.ssid_edt, "HomeNet");
        type(input, R.id.pass_edt, "secret99");
        input.findViewById(R.id.next_btn).performClick();
        CheckLedActivity led = next(input, CheckLedActivity.class);
        led.findViewById(R.id.okBtn).performClick();
        TimeZoneActivity zone = next(led, TimeZoneActivity.class);
        zone.findViewById(R.id.tvRight).performClick();
        BindDeviceNewActivity bind = next(zone, BindDeviceNewActivity.class);
        // This tap starts sending the network details and the binding.
        bind.findViewById(R.id.imagV_play).performClick();

        BindSucceedActivity added = next(bind, BindSucceedActivity.class);
        assertEquals("Back to the list in 10 s", text(added, R.id.countdownTxt));
        // The Wi-Fi name and password typed above must reach the device exactly as typed.
        assertEquals("HomeNet", camera.ssid);
        assertEquals("secret99", camera.password);
        assertStoredUnderAlice("CAM900", "c1");
    }

    @Test
    public void qrCodeAddsTheCameraToTheAccount() throws Exception {
        camera = new NewCameraStandIn("CAM901", "i2");
        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        // Grid position 1 leads to the QR code screen instead.
        shadowOf((GridView) select.findViewById(R.id.device_listview_grid)).performItemClick(1);
        QrBindActivity qr = next(select, QrBindActivity.class);

        // Reads the pixels of the bitmap the screen displays and hands them to the device's scan,
        // so the binding depends on the code as shown on the screen.
        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_img)).getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        camera.scan(pixels, shown.getWidth(), shown.getHeight());

        next(qr, BindSucceedActivity.class);
        assertStoredUnderAlice("CAM901", "i2");
    }

    @Test
    public void qrCodeScreenTellsWhenTheCloudRefusesTheBinding() throws Exception {
        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        shadowOf((GridView) select.findViewById(R.id.device_listview_grid)).performItemClick(1);
        QrBindActivity qr = next(select, QrBindActivity.class);
        // There is no device in this test. Removing the account while the QR screen waits makes
        // the cloud refuse the binding.
        ApiServer.store.accounts.remove("alice");// the account was closed while the screen waits
        runUntil(() -> qr.getString(R.string.bind_device_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gatewayJoinsBySmartLinkAloneAndTheGatewaysTabShowsIt() throws Exception {
        camera = new NewCameraStandIn("GW900", "g1");
        // The type g1 makes the Wi-Fi screen go straight to the time zone, skipping the device
        // grid and the LED check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputWifiInfoActivity.class).putExtra("type", "g1");
        InputWifiInfoActivity input = Robolectric.buildActivity(InputWifiInfoActivity.class, intent).setup().get();
        type(input, R.id.ssid_edt, "HomeNet");
        type(input, R.id.pass_edt, "secret99");
        input.findViewById(R.id.next_btn).performClick();
        TimeZoneActivity zone = next(input, TimeZoneActivity.class);
        zone.findViewById(R.id.tvRight).performClick();

        next(next(zone, BindDeviceNewActivity.class), BindSucceedActivity.class);
        // A gateway is stored in the gateways map, not under devices.
        assertEquals("g1", ApiServer.store.gateways.get("GW900").getString("type"));
        assertEquals("alice", ApiServer.store.boundUsers.get("GW900").get(0).getString("uid"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // rb_03 selects the third tab, which is page index 2 of the pager. The test waits there
        // until the gateway's alarm hours are shown.
        home.findViewById(R.id.rb_03).performClick();
        View tab = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.xvpContainer)).getAdapter()).getItem(2).getView();
        runUntil(() -> "08:00~20:00".equals(text(tab, R.id.tvGateWayAlarmTime)));
        assertEquals(ApiServer.store.gateways.get("GW900").getString("name"), text(tab, R.id.tvTitle));
    }

    @Test
    public void wiredCameraFoundOnTheLanIsAdded() throws Exception {
        camera = new NewCameraStandIn("CAM903", "z1");
        // The type z1_eth opens the binding screen on its wired list, and no Wi-Fi details are
        // given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindDeviceNewActivity.class)
                .putExtra("type", "z1_eth").putExtra("name", "netName");
        BindDeviceNewActivity bind = Robolectric.buildActivity(BindDeviceNewActivity.class, intent).setup().get();
        ListView found = bind.findViewById(R.id.list_eth);
        // The list becomes visible once a device on the LAN answers.
        runUntil(() -> found.getVisibility() == android.view.View.VISIBLE);
        // A Robolectric ListView has no child rows until populateItems lays them out.
        shadowOf(found).populateItems();
        assertEquals("CAM903", ((TextView) found.getChildAt(0).findViewById(R.id.eth_sid_tv)).getText().toString());
        shadowOf(found).performItemClick(0);

        next(bind, BindSucceedActivity.class);
        // Worked example: the screen was opened as z1_eth, but the record is stored with type z1.
        assertStoredUnderAlice("CAM903", "z1");
    }

    @Test
    public void emptyNetworkNameIsAskedFor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputWifiInfoActivity.class).putExtra("type", "c1");
        InputWifiInfoActivity input = Robolectric.buildActivity(InputWifiInfoActivity.class, intent).setup().get();
        // A name made of a single space is refused just as an empty one would be.
        type(input, R.id.ssid_edt, " ");
        input.findViewById(R.id.next_btn).performClick();
        // idle() runs the posted work so that the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter the Wi-Fi name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).peekNextStartedActivityForResult());
    }

    @Test
    public void cameraOfAnotherAccountNamesItsAdmin() throws Exception {
        ApiServer.store.devices.put("CAM902", new JSONObject());
        // CAM902 already has one binding, to bob, before alice tries to add it.
        ApiServer.store.bind("CAM902", "bob", true);
        camera = new NewCameraStandIn("CAM902", "c1");
        Bundle extras = new Bundle();
        extras.putString("type", "c1");
        extras.putString("name", "HomeNet");
        extras.putString("pass", "secret99");
        extras.putString("timeZone", "GMT+01:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindDeviceNewActivity.class).putExtras(extras);
        BindDeviceNewActivity bind = Robolectric.buildActivity(BindDeviceNewActivity.class, intent).setup().get();
        bind.findViewById(R.id.imagV_play).performClick();

        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv);
        assertEquals("This camera is already added by bob.", tip.getText().toString());
        // The single binding means alice was not added next to bob.
        assertEquals(1, ApiServer.store.boundUsers.get("CAM902").size());
    }

    private static ScanResult network(String ssid, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last octet of the BSSID comes from the frequency modulo 100. For example, 5180 gives
        // 80 and 2437 gives 37, so the two networks have different BSSIDs.
        result.BSSID = "00:11:22:33:44:" + frequency % 100;
        result.capabilities = "[WPA2-PSK-CCMP]";
        result.frequency = frequency;
        result.level = -50;
        return result;
    }

    @Test
    public void fiveGigahertzNetworkIsRefusedAndAnotherPicked() throws Exception {
        // Location mode and both location permissions are set before the scan results are read.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        // Office is on 5180 MHz, in the 5 GHz band, and HomeNet is on 2437 MHz, in the 2.4 GHz
        // band.
        shadowOf(wifi).setScanResults(Arrays.asList(network("Office", 5180), network("HomeNet", 2437)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputWifiInfoActivity.class).putExtra("type", "c1");
        InputWifiInfoActivity input = Robolectric.buildActivity(InputWifiInfoActivity.class, intent).setup().get();
        input.findViewById(R.id.pick_wifi_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(input).getNextStartedActivityForResult();
        WifiManagersActivity networks = Robolectric.buildActivity(WifiManagersActivity.class, pick.intent).setup().get();

        ListView list = networks.findViewById(R.id.wifiResult);
        shadowOf(list).populateItems();
        // The scan listed Office first, but the screen puts it at row 1 and adds a note that 5 GHz
        // is not supported.
        assertEquals("Office(5 GHz is not supported)", ((TextView) list.getChildAt(1).findViewById(R.id.ssidTxt)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertEquals("not supported", ShadowToast.getTextOfLatestToast());
        // The screen stays open after refusing the 5 GHz network.
        assertFalse(networks.isFinishing());

        shadowOf(list).performItemClick(0);
        assertTrue(networks.isFinishing());
        // Picking HomeNet finishes the screen. Its result is handed back by hand, and the chosen
        // name then fills the Wi-Fi name field.
        shadowOf(input).receiveResult(pick.intent, Activity.RESULT_OK,
                shadowOf(networks).getResultIntent());
        assertEquals("HomeNet", text(input, R.id.ssid_edt));
    }
}
