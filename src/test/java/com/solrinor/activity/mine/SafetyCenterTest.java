/*
 * Opens the safety center for bob, logged in with carol also saved, and follows three of its rows
 * against ApiServer.store and SpUtil. The open helper taps a row, checks the class of the started
 * screen, keeps its intent in started, and builds that screen. Password change and account disable
 * are each tried first with a wrong password and then with the right one. The mail row sets a
 * security address using a code read back from the store.
 */
package com.solrinor.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.activity.login.AuthCodeEmailActivity;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafetyCenterTest {
    private SafetyCenterActivity safety;
    /**
     * This intent is reused in the first test as the request that the result is matched to.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        ApiServer.store.addAccount("bob", "oldpass1");
        ApiServer.store.addAccount("carol", "carolpw1");
        // The saved list holds carol first and bob second, both flagged true.
        MineFixture.logIn("bob", "oldpass1", "carol/carolpw1/true,bob/oldpass1/true");
        safety = Robolectric.buildActivity(SafetyCenterActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Each call replaces started with the newest launch, so it must be read before the next row is
     * opened.
     */
    private <T extends Activity> T open(int row, Class<T> type) {
        safety.findViewById(row).performClick();
        started = shadowOf(safety).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void waitForToast(String text) throws InterruptedException {
        assertTrue(text, Fixtures.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void changedPasswordAsksForANewLogin() throws Exception {
        ChangePassActivity change = open(R.id.rlChangePass, ChangePassActivity.class);
        type(change, R.id.edPassword_old, "wrongpw1");
        type(change, R.id.edPassword_new_01, "newpass1");
        type(change, R.id.edPassword_new_02, "newpass1");
        change.findViewById(R.id.btn_initPassword).performClick();
        waitForToast("Wrong password");
        // A wrong old password leaves the stored hash as the MD5 of the old password.
        assertEquals(MD5Util.md5("oldpass1"), ApiServer.store.accounts.get("bob").psd);

        type(change, R.id.edPassword_old, "oldpass1");
        change.findViewById(R.id.btn_initPassword).performClick();
        waitForToast("Saved");
        assertEquals(MD5Util.md5("newpass1"), ApiServer.store.accounts.get("bob").psd);
        // After the change, bob moves to the front of the list with an empty password and the flag
        // false, and carol's entry is unchanged.
        assertEquals("bob//false,carol/carolpw1/true", SpUtil.getShareData("userName_userpass"));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // The safety center finishes once the change screen reports RESULT_OK, and its own result
        // carries isExitLogin.
        shadowOf(safety).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(safety.isFinishing());
        assertTrue(shadowOf(safety).getResultIntent().getBooleanExtra("isExitLogin", false));
    }

    @Test
    public void securityMailIsSetWithTheMailedCode() throws Exception {
        AuthCodeEmailActivity mail = open(R.id.rlEmail, AuthCodeEmailActivity.class);
        type(mail, R.id.edt_mail_input_email, "bob@example.com");
        mail.findViewById(R.id.btn_send_code).performClick();
        waitForToast("The code has been sent");
        // The code is read from what the store recorded for bob, so no mail has to be received.
        type(mail, R.id.edt_code, ApiServer.store.codes.get("bob").code);
        mail.findViewById(R.id.btnNext).performClick();
        waitForToast("Saved");
        assertEquals("bob@example.com", ApiServer.store.accounts.get("bob").mail);
        // Saving also updates the shared UserInfoBean, not only the server record.
        assertEquals("bob@example.com", UserInfoBean.getInstance().getMail());
    }

    @Test
    public void disabledAccountLeavesTheSavedList() throws Exception {
        safety.findViewById(R.id.rlDisableAccounts).performClick();
        // The first dialog confirms the wish to disable; its right button then opens a dialog that
        // asks for the password.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etInput)).setText("wrongpw1");
        password.findViewById(R.id.btnRight).performClick();
        waitForToast("Wrong password");
        // A wrong password keeps the account on the server.
        assertTrue(ApiServer.store.accounts.containsKey("bob"));

        ((EditText) password.findViewById(R.id.etInput)).setText("oldpass1");
        password.findViewById(R.id.btnRight).performClick();
        assertTrue(Fixtures.waitFor(() -> safety.isFinishing()));
        assertFalse(ApiServer.store.accounts.containsKey("bob"));
        // Once the account is disabled, bob's entry leaves the saved list and only carol's
        // remains.
        assertEquals("carol/carolpw1/true", SpUtil.getShareData("userName_userpass"));
        assertTrue(shadowOf(safety).getResultIntent().getBooleanExtra("isDisableAccacount", false));
    }
}
