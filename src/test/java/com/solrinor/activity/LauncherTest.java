/*
 * Drives the app from its start screen through login to Home, the camera list and the demo list
 * under Robolectric, against the ApiServer stub and the CameraStandIn that setUp starts and resets
 * before each test. Tests build a screen, click its views, then follow the app's own navigation:
 * started pulls the Intents the app launched off the application shadow, and open builds the next
 * screen from that Intent with the extras the app gave it. State shared between screens lives in
 * SpUtil preferences and ApiServer.store, so each test first sets the saved-account entry it
 * depends on.
 */
package com.solrinor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrinor.Fixtures;
import com.solrinor.activity.camera.CameraSettingsActivity;
import com.solrinor.activity.camera.ControlActivity;
import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.activity.login.LoginActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.CameraStandIn;
import com.solrinor.stubs.LauncherApi;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.NetChannelUtils;
import com.solrinor.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher: start screen, login, Home and its camera list, the demo list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        // The store is reset after the server starts so every test begins from what
        // LauncherApi.seed puts in, not from what an earlier test changed, such as a password
        // hash, pushIds or showGateway.
        ApiServer.start();
        ApiServer.store.reset();
        LauncherApi.seed();
        Fixtures.launcherTask();
        // Set to false before every test so each login screen starts from the same privacy-policy
        // state.
        SpUtil.putBooleanShareData("privacy_policy_login", false);
        // Granted up front so screens that need storage or the microphone find both permissions
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        NetChannelUtils.setCURRENT_CHANNEL(NetChannelUtils.WIFI_CHANNEL);
        CameraStandIn.start(ApiServer::desKey);
    }

    @After
    public void tearDown() {
        // Closes any progress dialog a test's request left showing, so it does not carry into the
        // next test.
        CustomProgress.closeprogress();
    }

    /** Waits for the app to start an activity of the given class, and returns its Intent. */
    private static Intent started(Class<? extends Activity> type) throws InterruptedException {
        // A one-element array, because the lambda below may only capture effectively final locals
        // but must hand back the Intent it finds.
        Intent[] found = new Intent[1];
        Fixtures.waitFor(() -> {
            // Each getNextStartedActivity call removes one Intent from the queue, and Intents for
            // other classes are dropped along the way: with Login then Home queued,
            // started(HomeActivity.class) consumes both. The loop stops at the first match or at
            // an empty queue.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as action-only ones, are skipped rather than
                // dereferenced.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            // The lambda's result tells waitFor whether the activity has been seen yet; the queue
            // is polled again on each check, so a screen started later by a network callback is
            // still caught.
            return found[0] != null;
        });
        // waitFor's result is not checked above, so a missed activity is reported here with its
        // class name.
        assertNotNull(type.getSimpleName() + " started", found[0]);
        return found[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and visible, so its views exist
        // and are laid out when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static LoginActivity logIn(String password) {
        // A fresh LoginActivity on each call, so a second logIn does not reuse the fields or state
        // of the first.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edUserName)).setText("demo");
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        View button = login.findViewById(R.id.btnLogin);
        // Fails here with a clear reason if the login screen leaves the button unclickable,
        // instead of later at a missing HomeActivity.
        assertTrue(button.isClickable());
        button.performClick();
        return login;
    }

    /** Home as the login opens it; its camera list once the rows are drawn. */
    private static ListView cameraList(HomeActivity home) throws InterruptedException {
        ListView list = home.findViewById(R.id.camera_loadmoreList);
        // Two rows, because every caller runs on the seed's two cameras, Porch and Garage.
        assertTrue(Fixtures.waitFor(() -> list.getChildCount() == 2));
        return list;
    }

    private static String rowName(ListView list, int row) {
        // Treats the row index as the child index, which holds only while every row fits on screen
        // without scrolling.
        return ((TextView) list.getChildAt(row).findViewById(R.id.deviceName)).getText().toString();
    }

    @Test
    public void startScreenShowsItsEntriesWithNoSavedAccountAndLogsInARememberedOne() throws Exception {
        // An empty saved account keeps the start screen showing its entries instead of moving on
        // to login.
        SpUtil.putShareData("userName_userpass", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper two seconds so the start screen's delayed work runs before its
        // views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int id : new int[] { R.id.btnLogin, R.id.btnRegister, R.id.ll_video_demo }) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        main.findViewById(R.id.ll_video_demo).performClick();
        started(DemoActivity.class);

        // A saved user, password and true flag, slash-separated; with it the start screen finishes
        // itself and starts the login screen.
        SpUtil.putShareData("userName_userpass", "demo/demo1234/true");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.isFinishing());
        open(LoginActivity.class, started(LoginActivity.class));
        // The login screen fills in and submits the saved account by itself; 200 ms of looper time
        // lets that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        started(HomeActivity.class);
        // USER_id is written only when the login succeeds.
        assertEquals("demo", SpUtil.getShareData("USER_id"));
    }

    @Test
    public void aRememberedPasswordHoldingACommaAndASlashLogsInAgainFromTheStartScreen() throws Exception {
        SpUtil.putShareData("userName_userpass", "");
        // The store keeps the MD5 of each password, so replacing the hash changes which password
        // the server accepts. The comma and the slash are the separators used in saved entries, so
        // this password checks that the saved entry reads back intact.
        ApiServer.store.accounts.get("demo").psd = MD5Util.md5("de,mo/1234");
        logIn("de,mo/1234");
        started(HomeActivity.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.isFinishing());
        LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
        // The remembered password must come back character for character, not cut at the comma or
        // the slash.
        assertEquals("de,mo/1234", ((EditText) login.findViewById(R.id.edPassword)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        started(HomeActivity.class);
    }

    @Test
    public void loginWithAWrongPasswordSaysSoAndWithTheRightOneOpensTheCameraListAndRemembersTheAccount() throws Exception {
        SpUtil.putShareData("userName_userpass", "");
        logIn("wrong");
        // The server refuses the hash of "wrong", and the screen reports it as a toast.
        assertTrue(Fixtures.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast())));

        logIn("demo1234");
        HomeActivity home = open(HomeActivity.class, started(HomeActivity.class));
        ListView list = cameraList(home);
        assertEquals("Porch", rowName(list, 0));
        assertEquals("Garage", rowName(list, 1));
        // Push registration happens after login in the background, hence the wait.
        assertTrue("the phone's push id is registered", Fixtures.waitFor(() -> ApiServer.store.pushIds.containsKey("demo")));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.img_more).performClick();
        PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView accounts = dropdown.getContentView().findViewById(R.id.list);
        // demo logged in twice above, once wrongly and once rightly, yet the dropdown holds a
        // single entry.
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals("demo", accounts.getAdapter().getItem(0));
    }

    @Test
    public void cameraListOpensAnOnlineCamerasLiveViewRefusesAnOfflineOneAndKeepsItsMode() throws Exception {
        logIn("demo1234");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup();
        ListView list = cameraList(controller.get());

        // Row 1 is Garage, which the seed marks offline; no live view may start for it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(Fixtures.waitFor(() -> "Camera offline".equals(ShadowToast.getTextOfLatestToast())));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent live = started(ControlActivity.class);
        // The live view receives the whole camera as a serializable DeviceInfoBean under "camera".
        assertEquals("CAM001", ((DeviceInfoBean) live.getSerializableExtra("camera")).getSid());
        ActivityController<ControlActivity> control = Robolectric.buildActivity(ControlActivity.class, live).setup();
        View progress = control.get().findViewById(R.id.proView_ll_1);
        assertTrue("the stand-in's picture plays", Fixtures.waitFor(() -> progress.getVisibility() == View.GONE));
        // The live view is torn down before Home is checked so its surfaces are released first.
        control.pause().stop().destroy();

        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) list.getChildAt(0)).getOrientation());
        // The mode button switches rows from vertical to horizontal; the list redraws, hence the
        // wait for two rows again.
        controller.get().findViewById(R.id.imgBtnRight).performClick();
        assertTrue(Fixtures.waitFor(() -> list.getChildCount() == 2));
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list.getChildAt(0)).getOrientation());
        controller.pause().stop().destroy();

        // A new Home, built without the login Intent, still shows horizontal rows, so the mode is
        // kept beyond the activity.
        ListView reopened = cameraList(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) reopened.getChildAt(0)).getOrientation());
    }

    @Test
    public void aCamerasRowOpensItsSettingsAndItsPlaybackAtTheTimePicked() throws Exception {
        logIn("demo1234");
        ListView list = cameraList(open(HomeActivity.class, started(HomeActivity.class)));
        list.getChildAt(0).findViewById(R.id.home_list_settings_btn).performClick();
        Intent settings = started(CameraSettingsActivity.class);
        assertEquals("CAM001", ((DeviceInfoBean) settings.getSerializableExtra("camera")).getSid());

        list.getChildAt(0).findViewById(R.id.home_list_video_btn).performClick();
        // The video button opens a dialog where the time is picked; its btnRight confirms the
        // choice.
        assertTrue(Fixtures.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRight) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        Intent playback = started(PlayBackVideoActivity.class);
        // Playback receives the sid as a plain string, unlike settings, which receive the whole
        // bean.
        assertEquals("CAM001", playback.getStringExtra("sid"));
    }

    @Test
    public void demoListShowsThePublicCamerasAndOpensOne() throws Exception {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        ListView list = demo.findViewById(R.id.demoListView);
        // The demo list loads without any login.
        assertTrue(Fixtures.waitFor(() -> list.getChildCount() == 2));
        assertEquals("Demo street", rowName(list, 0));
        // Demo rows hide their settings and video buttons.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.button_ll).getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent live = started(ControlActivity.class);
        assertEquals("PUB002", live.getStringExtra("sid"));
        // Public cameras are opened with publicStatus "1" next to their sid.
        assertEquals("1", live.getStringExtra("publicStatus"));
    }

    @Test
    public void everyTabOfHomeShowsItsPageAndAnAccountWithoutGatewaysHasNoGatewayTab() throws Exception {
        logIn("demo1234");
        HomeActivity home = open(HomeActivity.class, started(HomeActivity.class));
        ViewPager pager = home.findViewById(R.id.xvpContainer);
        Class<?>[] pages = { HomeFrag.class, CameraFrag.class, GateWayFrag.class, MessageFrag.class, MineFrag.class };
        int[] tabs = { R.id.rb_01, R.id.rb_02, R.id.rb_03, R.id.rb_04, R.id.rb_05 };
        // Tabs are clicked from last to first so every click moves the pager; clicking rb_01 first
        // would leave it on page 0 and prove nothing.
        for (int i = tabs.length - 1; i >= 0; i--) {
            home.findViewById(tabs[i]).performClick();
            // Idling lets the page change and the fragment's view attach before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // Relies on getItem returning the fragment already attached, since its view is checked
            // on the next lines.
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertEquals(pages[i], page.getClass());
            // getGlobalVisibleRect returns true only when some part of the page's view is on
            // screen.
            assertTrue(page.getView().getGlobalVisibleRect(new Rect()));
        }
        assertEquals("demo", ((TextView) home.findViewById(R.id.tv_userId)).getText().toString());

        // With showGateway "0" the next login builds Home with four pages.
        ApiServer.store.accounts.get("demo").showGateway = "0";
        logIn("demo1234");
        home = open(HomeActivity.class, started(HomeActivity.class));
        FragmentPagerAdapter shown = (FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.xvpContainer)).getAdapter();
        assertEquals(4, shown.getCount());
        for (int i = 0; i < 4; i++) {
            // The index skips GateWayFrag: i = 0 and 1 map to pages 0 and 1, i = 2 to pages[3]
            // MessageFrag, i = 3 to pages[4] MineFrag.
            assertEquals(pages[i < 2 ? i : i + 1], shown.getItem(i).getClass());
        }
        assertEquals(View.GONE, home.findViewById(R.id.rb_05).getVisibility());
    }

    @Test
    public void homeExitsOnASecondBackWithinTwoSeconds() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first back press only shows a toast; the clock is not advanced, so the second press
        // falls within the two seconds and finishes Home.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
