/*
 * Walks the forgot-password flow against the stub cloud. ForgetPass takes the user name, then
 * leads either to the security question screen (AuthCodeActivity) or to the mail code screen
 * (AuthCodeEmailActivity), and from there to ResetPass. next() waits for the activity that was
 * started for a result, checks its class and builds it from that same intent, so each screen gets
 * the extras its predecessor set. Each successful path ends with the store holding the MD5 of the
 * new password. waitFor here is RegisterActivityTest's version, which fails the test on timeout.
 */
package com.solrinor.activity.login;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.stubs.ApiServer;
import com.solrinor.stubs.ApiStore;
import com.solrinor.utils.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.solrinor.activity.login.RegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // Resets the store, so accounts, answers and codes from earlier tests are not carried
        // over.
        ApiServer.store.reset();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the user name on ForgetPass and presses Reset: key exchange, then initPassword step 1. */
    private static ForgetPassActivity forgetPass(String uid) {
        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        type(forget, R.id.edUserName, uid);
        forget.findViewById(R.id.btnResetPass).performClick();
        return forget;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Fails the test if nothing is started for a result before the wait ends.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        // Taking the request with get, not peek, removes it, so a later call to next() on the same
        // activity waits for a new one.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Building from the started intent passes on the extras the previous screen put in it.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Sets the new password on ResetPass and waits for it to close with RESULT_OK. */
    private static void resetTo(ResetPassActivity reset, String password) throws InterruptedException {
        type(reset, R.id.edPassword, password);
        type(reset, R.id.edPassword_02, password);
        reset.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper's clock by two seconds, so work posted with a delay of up to
        // that runs before isFinishing and the result code are checked.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
    }

    @Test
    public void securityQuestionAnsweredRightResetsThePassword() throws Exception {
        // The stored password is "oldpass", so the check at the end can only pass if the reset
        // changes it.
        ApiStore.Account bob = ApiServer.store.addAccount("bob", "oldpass");
        // Answers are keyed by question id. This test expects "Lyon" to be accepted for the
        // birth-city question it is shown.
        bob.answers.put("2", "Lyon");
        bob.answers.put("9", "Rome");

        AuthCodeActivity question = next(forgetPass("bob"), AuthCodeActivity.class);
        assertEquals("In which city were you born?", text(question, R.id.tvQuestion));
        type(question, R.id.edUserName, "Paris");
        question.findViewById(R.id.btnResetPass).performClick();
        waitFor(() -> "Wrong answer".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong answer shows a toast and must not start ResetPass.
        assertNull(shadowOf(question).peekNextStartedActivityForResult());

        type(question, R.id.edUserName, "Lyon");
        question.findViewById(R.id.btnResetPass).performClick();
        ResetPassActivity reset = next(question, ResetPassActivity.class);
        // The tip must include the user name that was carried through the earlier screens.
        assertEquals("New password for bob (at least 6 characters)", text(reset, R.id.tv_register_tip));
        resetTo(reset, "newpass1");
        // The store keeps the MD5 of the password, so it is compared with MD5Util.md5 of the new
        // one.
        assertEquals(MD5Util.md5("newpass1"), ApiServer.store.accounts.get("bob").psd);
    }

    @Test
    public void mailCodeResetsThePassword() throws Exception {
        ApiStore.Account carol = ApiServer.store.addAccount("carol", "oldpass");
        // Carol has a mail address and two answers, and no phone is set in this test.
        carol.mail = "carol@example.com";
        carol.answers.put("1", "Hill School");
        carol.answers.put("7", "John");

        ForgetPassActivity forget = forgetPass("carol");
        // ForgetPass now shows a choice of methods: the user name row is hidden, the question row
        // is shown and the phone row stays hidden.
        waitFor(() -> forget.findViewById(R.id.ll_mode).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forget.findViewById(R.id.rl_uid).getVisibility());
        assertEquals(View.VISIBLE, forget.findViewById(R.id.rlQuestion).getVisibility());
        assertEquals(View.GONE, forget.findViewById(R.id.rlPhone).getVisibility());
        forget.findViewById(R.id.rlEmail).performClick();

        AuthCodeEmailActivity mail = next(forget, AuthCodeEmailActivity.class);
        // The mail screen must be filled in with the account's stored address.
        assertEquals("carol@example.com", text(mail, R.id.edt_mail_input_email));
        mail.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> "The code has been sent".equals(ShadowToast.getTextOfLatestToast()));
        String code = ApiServer.store.codes.get("carol").code;
        // Types a code that surely differs from the issued one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(mail, R.id.edt_code, code.equals("000000") ? "111111" : "000000");
        mail.findViewById(R.id.btnNext).performClick();
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

        // The issued code is read from the store, where it is kept under the user name.
        type(mail, R.id.edt_code, code);
        mail.findViewById(R.id.btnNext).performClick();
        resetTo(next(mail, ResetPassActivity.class), "newpass2");
        assertEquals(MD5Util.md5("newpass2"), ApiServer.store.accounts.get("carol").psd);
    }

    @Test
    public void unknownUserIsToldSo() throws Exception {
        // No account was added, so "nobody" is unknown to the store.
        forgetPass("nobody");
        waitFor(() -> "No such user".equals(ShadowToast.getTextOfLatestToast()));
    }
}
