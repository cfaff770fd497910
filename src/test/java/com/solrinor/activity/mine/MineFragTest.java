/*
 * Drives the Mine tab of Home by logging in through the real login screen with an account seeded
 * on ApiServer. The started helper drains the launches the application records until it finds the
 * wanted class, and mineTab uses it to build Home from the intent that login produced. Both tests
 * then check the saved-accounts string in SpUtil, push registration in ApiServer.store, and the
 * WeChat link fields of the stored account.
 */
package com.solrinor.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solrinor.Fixtures;
import com.solrinor.activity.HomeActivity;
import com.solrinor.activity.R;
import com.solrinor.activity.login.LoginActivity;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.ApiStore;
import com.solrinor.stubs.LauncherApi;
import com.solrinor.utils.SpUtil;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab of Home, after the login screen: logout and the WeChat link. */
@RunWith(RobolectricTestRunner.class)
public class MineFragTest {
    /**
     * account[0] is the uid and account[1] the password, split from the "uid/password" string that
     * seed returns.
     */
    private String[] account;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // The store is reset before seeding so that accounts and push ids from earlier tests do
        // not leak in.
        ApiServer.store.reset();
        account = LauncherApi.seed().split("/");
        Fixtures.launcherTask();
        SpUtil.putBooleanShareData("privacy_policy_login", false);
        // Clearing the saved accounts means the assertions below only see what this login writes.
        SpUtil.putShareData("userName_userpass", "");
        // With no sign-in data, a WeChat authorization ends in the "Authorize cancel" toast, as
        // the second test expects.
        UMShareAPI.signIn(null);
    }

    /** Waits for the app to start an activity of the given class. */
    private static Intent started(Class<? extends Activity> type) throws InterruptedException {
        // The lambda can only change an array element, not a local, so the match is held in a
        // one-slot array.
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName(), Fixtures.waitFor(() -> {
            // Each poll drains the queue of recorded launches until a match is found; launches of
            // other classes are thrown away.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private HomeActivity mineTab() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edUserName)).setText(account[0]);
        ((EditText) login.findViewById(R.id.edPassword)).setText(account[1]);
        login.findViewById(R.id.btnLogin).performClick();
        // Home is built from the exact intent that login started, so it gets whatever extras login
        // put on that intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
        // rb_05 switches Home to the Mine tab; idling the main looper then runs the queued
        // fragment work so its views exist.
        home.findViewById(R.id.rb_05).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void logoutKeepsTheAccountUnrememberedAndSignsThePhoneOut() throws Exception {
        HomeActivity home = mineTab();
        // Logging in registers a push id for the account on the server, and this happens after
        // login on its own schedule.
        assertTrue(Fixtures.waitFor(() -> ApiServer.store.pushIds.containsKey(account[0])));
        // After login the saved entry reads uid/password/true.
        assertEquals(account[0] + "/" + account[1] + "/true", SpUtil.getShareData("userName_userpass"));

        home.findViewById(R.id.btn_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // Logout keeps the uid and password but turns the flag to false.
        assertEquals(account[0] + "/" + account[1] + "/false", SpUtil.getShareData("userName_userpass"));
        assertTrue(home.isFinishing());
        started(LoginActivity.class);
        // Signing out removes the account's push id on the server, again after a delay.
        assertTrue(Fixtures.waitFor(() -> !ApiServer.store.pushIds.containsKey(account[0])));
    }

    @Test
    public void weChatIsLinkedAfterItsSignInAndUnlinked() throws Exception {
        CheckBox box = mineTab().findViewById(R.id.cb_wechat);
        // The stored account object is kept so the test can watch its fields change as the server
        // handles each request.
        ApiStore.Account stored = ApiServer.store.accounts.get(account[0]);
        box.performClick();
        assertTrue(Fixtures.waitFor(() -> "Authorize cancel".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(box.isChecked());
        // A cancelled authorization leaves relWeixin at "0" and the box unchecked.
        assertEquals("0", stored.relWeixin);

        // From here the sign-in returns this unionid, so the next tap can finish linking.
        UMShareAPI.signIn(Collections.singletonMap("unionid", "wx-" + account[0]));
        box.performClick();
        // Linking sets relWeixin to "1" and stores the unionid from the sign-in.
        assertTrue(Fixtures.waitFor(() -> "1".equals(stored.relWeixin)));
        assertEquals("wx-" + account[0], stored.unionid);
        assertTrue(box.isChecked());

        // A tap on a checked box unlinks, which puts relWeixin back to "0".
        box.performClick();
        assertTrue(Fixtures.waitFor(() -> "0".equals(stored.relWeixin)));
        assertFalse(box.isChecked());
    }
}
