/*
 * Checks the two ways of setting home, out and off modes against the stub cloud. The first test
 * hosts the home tab through MessagesFixture.host. It taps the mode picture at 0.5, 0.9 and 0.1 of
 * its width and polls the stub store until the account's mode reads "2", "3" and then "1". The
 * second test fills UserInfoBean with the fixture camera and opens HomeListActivity. It then
 * clicks the first row's home and out buttons and checks both the store's camera JSON and the
 * local bean. setUp logs in "ann" before each test, and tearDown waits for the wait dialog to
 * close.
 */
package com.solrinor.activity.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solrinor.activity.HomeFrag;
import com.solrinor.activity.R;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.solrinor.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, out and off for the account (home tab), and per camera (device list). */
@RunWith(RobolectricTestRunner.class)
public class HomeModeTest {

    @Before
    public void setUp() throws Exception {
        // Resets the stub store and logs in "ann" with a bound camera and gateway, so both tests
        // start from the same account.
        MessagesFixture.logIn("ann");
    }

    @After
    public void tearDown() throws InterruptedException {
        // Lets pending replies close the shared wait dialog before the next test runs.
        MessagesFixture.settle();
    }

    /** Taps the picture at a fraction of its width, where the home, out and off areas lie side by side. */
    private static void tap(View picture, float x) {
        // One timestamp serves as both down time and event time, since only the single ACTION_UP
        // event is sent.
        long now = SystemClock.uptimeMillis();
        // The x coordinate is the fraction times the measured width, for example 0.9 of a
        // 300-pixel picture is 270. The y coordinate is always the vertical middle.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picture.getWidth() * x, picture.getHeight() / 2f, 0));
    }

    @Test
    public void theHomeTabsAreasSetTheAccountsMode() throws Exception {
        HomeFrag frag = MessagesFixture.host(HomeFrag.class);
        View picture = frag.getView().findViewById(R.id.img_mode);
        TextView out = (TextView) frag.getView().findViewById(R.id.tv_out);
        // The width is 0 until layout has run, and every tap position scales with it, so tapping
        // earlier would land at x = 0 whatever fraction is passed.
        assertTrue(waitFor(() -> picture.getWidth() > 0));
        tap(picture, 0.5f);
        assertTrue(waitFor(() -> "2".equals(ApiServer.store.accounts.get("ann").mode)));
        // After the middle tap the out label must be 18 sp in pixels, that is 18 times
        // scaledDensity (36 px at a scaledDensity of 2), within 0.01.
        assertEquals(18f * out.getResources().getDisplayMetrics().scaledDensity, out.getTextSize(), 0.01f);
        tap(picture, 0.9f);
        assertTrue(waitFor(() -> "3".equals(ApiServer.store.accounts.get("ann").mode)));
        tap(picture, 0.1f);
        assertTrue(waitFor(() -> "1".equals(ApiServer.store.accounts.get("ann").mode)));
        // After the left tap, the home state image must have been created from the home_state_home
        // resource.
        assertEquals(R.mipmap.home_state_home, shadowOf(((ImageView) frag.getView().findViewById(R.id.img_home_state_home)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theDeviceListsButtonsSetACamerasHomeAndOutFlags() throws Exception {
        // The device list is built from a one-element JSON array holding the fixture camera, so
        // row 0 is "Porch".
        UserInfoBean.getInstance().setDeviceInfoBeanList(JSON.parseArray("[" + MessagesFixture.camera.toJSONString() + "]", DeviceInfoBean.class));
        HomeListActivity activity = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.loadmoreList);
        // Populating the list lays out its rows, so that getChildAt(0) returns a view.
        shadowOf(list).populateItems();
        ImageView home = (ImageView) list.getChildAt(0).findViewById(R.id.img_home);
        assertEquals("Porch", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        home.performClick();
        // Both the store's camera JSON and the local DeviceInfoBean must show homeMode, so the
        // click has to reach the cloud and also update the app's own copy.
        assertTrue(waitFor(() -> MessagesFixture.camera.getJSONObject("mode").getBooleanValue("homeMode")
                && UserInfoBean.getInstance().getDeviceInfoBeanList().get(0).getMode().isHomeMode()));
        // Row 0 and its button are looked up again on each poll, not read from the view held
        // above.
        assertTrue(waitFor(() -> shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.img_home)).getDrawable()).getCreatedFromResId() == R.mipmap.new_home_mode_button_home_sel));

        list.getChildAt(0).findViewById(R.id.img_out).performClick();
        assertTrue(waitFor(() -> MessagesFixture.camera.getJSONObject("mode").getBooleanValue("outMode")));
        // A second click on home must clear homeMode again, so the button switches the flag both
        // ways.
        list.getChildAt(0).findViewById(R.id.img_home).performClick();
        assertTrue(waitFor(() -> !MessagesFixture.camera.getJSONObject("mode").getBooleanValue("homeMode")));
    }
}
