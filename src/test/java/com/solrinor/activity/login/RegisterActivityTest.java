/*
 * Drives RegisterActivity against the stub cloud. openRegister clears the saved des_key, opens the
 * screen, waits until the key exchange it starts has stored a new key and then idles the main
 * looper. The tests register by mail with a sent code and then see the same name reported as in
 * use. They also register under the zh-rCN locale with the name typed after the passwords, and
 * pick a country in CityListActivity, whose result is handed back by hand. waitFor is
 * package-visible and is shared with PasswordRecoveryTest.
 */
package com.solrinor.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.bean.CityModel;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
    }

    /**
     * Turns a timed-out wait into a failed assertion instead of a false value that a caller might
     * ignore.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(Fixtures.waitFor(condition));
    }

    /** Opens Register and waits for the key exchange it starts on entry. */
    private RegisterActivity openRegister() throws InterruptedException {
        // Emptying the key first makes the wait below meaningful, since a key left from an earlier
        // test would satisfy it at once.
        SpUtil.putShareData("des_key", "");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> !SpUtil.getShareData("des_key").isEmpty());
        // Runs the main-thread work posted by the exchange reply before the test starts typing.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newMailRegistersWithItsCodeAndTheSameNameIsThenInUse() throws Exception {
        RegisterActivity register = openRegister();
        assertEquals("Register by e-mail", text(register, R.id.tvTitle));
        type(register, R.id.edUserName, "dora@example.com");
        // Focus moves from the name field to the code field, as a user leaving the name would do.
        register.findViewById(R.id.edUserName).requestFocus();
        register.findViewById(R.id.edt_code).requestFocus();
        register.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> "The code has been sent".equals(ShadowToast.getTextOfLatestToast()));
        // After the code is sent, the send button must be disabled.
        assertFalse(register.findViewById(R.id.btn_send_code).isEnabled());

        // The code is read from the store, where it is kept under the mail address.
        type(register, R.id.edt_code, ApiServer.store.codes.get("dora@example.com").code);
        type(register, R.id.edPassword_01, "secret1");
        type(register, R.id.edPassword_02, "secret1");
        Button btnRegister = register.findViewById(R.id.btnRegister);
        assertTrue(btnRegister.isClickable());
        btnRegister.performClick();
        waitFor(register::isFinishing);
        assertEquals("Registered", ShadowToast.getTextOfLatestToast());
        // The store keeps the MD5 of the password and records the registered name as the mail
        // address.
        assertEquals(MD5Util.md5("secret1"), ApiServer.store.accounts.get("dora@example.com").psd);
        assertEquals("dora@example.com", ApiServer.store.accounts.get("dora@example.com").mail);

        // The store is not reset between the two registrations, so the new screen sees the account
        // just created.
        RegisterActivity again = openRegister();
        type(again, R.id.edUserName, "dora@example.com");
        again.findViewById(R.id.edUserName).requestFocus();
        again.findViewById(R.id.edt_code).requestFocus();
        // Moving focus off the name again must show the "already in use" tip for the name taken
        // above.
        waitFor(() -> again.findViewById(R.id.tv_name_tip).getVisibility() == View.VISIBLE
                && text(again, R.id.tv_name_tip).equals("This name is already in use"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void nameTypedLastIsTheOneRegistered() throws Exception {
        RegisterActivity register = openRegister();
        type(register, R.id.edPassword_01, "secret1");
        type(register, R.id.edPassword_02, "secret1");
        register.findViewById(R.id.edUserName).requestFocus();
        type(register, R.id.edUserName, "walter");
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(register::isFinishing);
        assertEquals(MD5Util.md5("secret1"), ApiServer.store.accounts.get("walter").psd);
        // No account may be stored under the text "null", so the registered name must be the one
        // typed last.
        assertNull(ApiServer.store.accounts.get("null"));
    }

    @Test
    public void pickedCountryComesBackToRegister() throws Exception {
        RegisterActivity register = openRegister();
        register.findViewById(R.id.code_ll).performClick();
        // Tapping the code row must start CityListActivity for a result, and that request is taken
        // from the shadow.
        ShadowActivity.IntentForResult request = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(CityListActivity.class.getName(), request.intent.getComponent().getClassName());

        CityListActivity cityList = Robolectric.buildActivity(CityListActivity.class, request.intent).setup().get();
        ListView list = cityList.findViewById(R.id.city_list);
        // Waits until the country list has loaded more than 200 entries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 200);
        int position = 1;
        // The scan starts at position 1 and moves down until it reaches the entry whose English
        // name is Germany.
        while (!"Germany".equals(((CityModel) list.getAdapter().getItem(position)).getCountryNameEn())) {
            position++;
        }
        // getView builds the row for that position, so the click carries a real view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(cityList.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cityList).getResultCode());

        Intent result = shadowOf(cityList).getResultIntent();
        // The result is handed to RegisterActivity by hand, since it does not come back on its own
        // here.
        shadowOf(register).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The picked country must fill both the dialing code, "+49", and the country name.
        assertEquals("+49", text(register, R.id.code_tv));
        assertEquals("Germany", text(register, R.id.cityName_tv));
    }
}
