/*
 * Exercises the older account screens against the ApiServer stub: changing a password, listing and
 * adding the users bound to a device, and recovering a forgotten password by security question.
 * setUp resets the store, adds bob with oldpass1, records bob as the signed-in user through
 * SpUtil, and calls LiveViewFixture.exchangeKeys before any screen sends a request. Each test
 * builds a screen, fills its fields with type, clicks, then waits on the store or the screen for
 * the outcome.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.Fixtures;
import com.solrinor.activity.camera.LiveViewFixture;
import com.solrinor.activity.login.LoginActivity;
import com.solrinor.activity.login.ResetPassActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older account screens: change password, the device's user list, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class OlderAccountScreensTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        // The store keeps the MD5 of the password, as the checks below compare with MD5Util.md5.
        ApiServer.store.addAccount("bob", "oldpass1");
        SpUtil.putShareData("USER_id", "bob");
        LiveViewFixture.exchangeKeys();
    }

    /**
     * The view with the given id must be an EditText, or the cast fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void passwordIsChangedAtTheCloud() throws Exception {
        SpUtil.putShareData("userName_userpass", "");
        EditAccountActivity edit = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        // name_edit takes the old password on this screen, whatever its id says.
        type(edit, R.id.name_edit, "oldpass1");
        type(edit, R.id.pass_edit, "newpass1");
        type(edit, R.id.pass2_edit, "newpass1");
        edit.findViewById(R.id.btn_initPassword).performClick();

        // The server stores the new password's hash; the wait ends when bob's hash equals
        // md5("newpass1").
        assertTrue(Fixtures.waitFor(() -> MD5Util.md5("newpass1").equals(ApiServer.store.accounts.get("bob").psd)));
        // messageDialog is read directly and stays null until the reply arrives, hence the null
        // check.
        assertTrue(Fixtures.waitFor(() -> edit.messageDialog != null && edit.messageDialog.isShowing()));
        assertEquals("Password changed", ((TextView) edit.messageDialog.findViewById(R.id.confirm_content)).getText().toString());
        edit.messageDialog.findViewById(R.id.confirm_ok).performClick();
        // Confirming the dialog also closes the screen.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void usersOfTheDeviceAreListedAndOneIsAdded() throws Exception {
        ApiServer.store.addAccount("carol", "carolpw1");
        ApiServer.store.addAccount("dave", "davepw11");
        JSONObject camera = new JSONObject();
        camera.put("sid", "CAM001");
        ApiServer.store.devices.put("CAM001", camera);
        // bob and carol are bound with opposite flags; the list shows two rows, with carol first.
        ApiServer.store.bind("CAM001", "bob", true);
        ApiServer.store.bind("CAM001", "carol", false);
        UserInfoBean.getInstance().setDevSid("CAM001");
        // Clears the cached user list so the screen has to fetch it from the server.
        UserInfoBean.getInstance().setUserInfoBeanList(null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class).putExtra("name", "Hall");
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.userListView);
        assertTrue(Fixtures.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        assertEquals("carol", rows.getAdapter().getItem(0));

        list.findViewById(R.id.next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_edt)).setText("dave");
        dialog.findViewById(R.id.ok_btn).performClick();
        // Adding dave makes three rows, dave second, and the store then holds three bound users
        // for CAM001.
        assertTrue(Fixtures.waitFor(() -> rows.getAdapter().getCount() == 3));
        assertEquals("dave", rows.getAdapter().getItem(1));
        assertEquals(3, ApiServer.store.boundUsers.get("CAM001").size());
    }

    @Test
    public void rightAnswerLeadsToANewPasswordThatLogsIn() throws Exception {
        // Two answers are stored under keys "2" and "8"; the screen first asks psd_question_1_2
        // and changeQuestion moves to psd_question_2_2.
        ApiServer.store.accounts.get("bob").answers.put("2", "Rex");
        ApiServer.store.accounts.get("bob").answers.put("8", "Paris");
        ForgotPassWordActivity forgot = Robolectric.buildActivity(ForgotPassWordActivity.class).setup().get();
        type(forgot, R.id.forgotPass_name_edit, "bob");
        forgot.findViewById(R.id.btn_next).performClick();
        TextView question = forgot.findViewById(R.id.spinner);
        assertTrue(Fixtures.waitFor(() -> question.getVisibility() == View.VISIBLE));
        assertEquals(forgot.getString(R.string.psd_question_1_2), question.getText().toString());

        forgot.findViewById(R.id.changeQuestion_button).performClick();
        assertEquals(forgot.getString(R.string.psd_question_2_2), question.getText().toString());
        type(forgot, R.id.forgotPass_answer_edit, "Rome");
        forgot.findViewById(R.id.btn_next).performClick();
        TextView alert = forgot.findViewById(R.id.tvAlert);
        // "Rome" does not match the stored "Paris", so the screen stays and shows the alert.
        assertTrue(Fixtures.waitFor(() -> "Wrong answer".equals(alert.getText().toString())));

        type(forgot, R.id.forgotPass_answer_edit, "Paris");
        forgot.findViewById(R.id.btn_next).performClick();
        assertTrue(Fixtures.waitFor(forgot::isFinishing));
        Intent reset = shadowOf(forgot).getNextStartedActivity();
        assertEquals(ResetPassActivity.class.getName(), reset.getComponent().getClassName());
        // The reset screen gets the recovery code the store issued for bob.
        assertEquals(ApiServer.store.recoverCodes.get("bob"), reset.getStringExtra("code"));

        ResetPassActivity set = Robolectric.buildActivity(ResetPassActivity.class, reset).setup().get();
        type(set, R.id.edPassword, "newpass1");
        type(set, R.id.edPassword_02, "newpass1");
        set.findViewById(R.id.btnRegister).performClick();
        assertTrue(Fixtures.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast())));
        // Reset before the login screen is built, as LauncherTest.setUp does before each test.
        SpUtil.putBooleanShareData("privacy_policy_login", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edUserName, "bob");
        type(login, R.id.edPassword, "newpass1");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(Fixtures.waitFor(login::isFinishing));
        // The new password is accepted: login finishes and starts Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
