/*
 * Drives LockSetupActivity through its real views to check the camera's pattern lock from end to
 * end. Helpers find the visible LockPatternView and visible views by id, then turn a digit string
 * into a one-finger touch stroke over a centred 3×3 grid. The test logs in, binds a camera, draws
 * and confirms a pattern, saves it, and checks the stored lock flag and hashed pattern. Next it
 * confirms that the live view asks for the pattern. Finally it reopens the setup screen, fails the
 * pattern five times and clears the lock with the account password.
 */
package com.solrinor.activity.camera;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.SHA1Util;
import com.solrinor.widgets.LockPatternView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockSetupActivityTest {

    /** The waiting dialog is global: it goes with this test's windows. */
    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

    /** Draws cells ("0125": row * 3 + column each) on the shown pattern view with one finger. */
    private static void draw(LockSetupActivity activity, String cells) {
        // The pattern view must be shown and laid out, or getWidth below is zero and the grid
        // collapses.
        LockPatternView view = find(activity.getWindow().getDecorView());
        // The grid is square, sized by the shorter side, and centred on the longer one.
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '0';
            // Cell 5 has column 5 % 3 = 2 and row 5 / 3 = 1; on a 300×600 view, size is 100, so x
            // = 0 + 100 × 2.5 = 250 and y = 150 + 100 × 1.5 = 300.
            float x = (view.getWidth() - size * 3) / 2 + size * (cell % 3 + 0.5f);
            float y = (view.getHeight() - size * 3) / 2 + size * (cell / 3 + 0.5f);
            // The first cell puts the finger down and the rest slide to it, so one string is one
            // stroke; a single cell gets both DOWN and UP.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == cells.length() - 1) {
                touch(view, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time is 0 for every event and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling after dispatch hands the event back to MotionEvent's pool.
        event.recycle();
    }

    private static LockPatternView find(View v) {
        // The decor view may hold more than one pattern view, and only a visible one counts; the
        // search is depth-first and returns the first match.
        if (v instanceof LockPatternView && v.isShown()) {
            return (LockPatternView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                LockPatternView found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shown(LockSetupActivity activity, int id) {
        return findShown(activity.getWindow().getDecorView(), id);
    }

    private static View findShown(View v, int id) {
        // findViewById would return the first view with this id even when it is hidden, so
        // visibility is checked here as well.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findShown(((android.view.ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void patternSetIsAskedWhenOpenedAgainAndOnTheLiveViewAndTheAccountPasswordClearsIt() throws Exception {
        SettingsFixture.login();
        SettingsFixture.camera("CAM700");
        LockSetupActivity first = SettingsFixture.open(LockSetupActivity.class, "CAM700").get();
        // The pattern view must have a width before draw can place touches, which is what the wait
        // below polls for.
        shown(first, R.id.btnCPSW).performClick();
        Fixtures.waitFor(() -> find(first.getWindow().getDecorView()) != null && find(first.getWindow().getDecorView()).getWidth() > 0);
        draw(first, "0125");
        // One stroke is not enough: the save button stays disabled until the same pattern is drawn
        // a second time.
        assertFalse(shown(first, R.id.right_btn).isEnabled());
        draw(first, "0125");
        assertTrue(shown(first, R.id.right_btn).isEnabled());
        shown(first, R.id.right_btn).performClick();
        assertTrue(SettingsFixture.stored("CAM700", "lock", "1"));
        // The server stores the pattern as an HMAC-SHA1 hex digest of the cell string, not the
        // cells themselves.
        assertEquals(SHA1Util.hex_hmac_sha1("LOCK_KEY_PLACEHOLDER", "0125"), ApiServer.store.devices.get("CAM700").getString("lockPsd"));
        assertTrue(Fixtures.waitFor(first::isFinishing));

        // Built from the store entry after the save, so the lock fields the live view reads are
        // the saved ones.
        ActivityController<ControlActivity> live = Robolectric.buildActivity(ControlActivity.class,
                LiveViewFixture.intentFor(ApiServer.store.devices.get("CAM700"))).setup();
        assertTrue(live.get().findViewById(R.id.lock_pattern).isShown());
        // The live view is closed before the setup screen is opened again.
        LiveViewFixture.close(live);

        LockSetupActivity again = SettingsFixture.open(LockSetupActivity.class, "CAM700").get();
        Fixtures.waitFor(() -> find(again.getWindow().getDecorView()).getWidth() > 0);
        // Five strokes of a pattern other than "0125" bring up the account-password login.
        for (int i = 0; i < 5; i++) {
            draw(again, "0124");
        }
        assertEquals(View.VISIBLE, shown(again, R.id.btn_login).getVisibility());
        EditText password = (EditText) shown(again, R.id.userLogin_password_edit);
        password.setText(SettingsFixture.PASSWORD);
        shadowOf(again).setCurrentFocus(password);// Robolectric's activity keeps its focus apart from the views'
        shown(again, R.id.btn_login).performClick();
        // A lock value of "-1" in the store means the pattern was cleared.
        assertTrue(SettingsFixture.stored("CAM700", "lock", "-1"));
        assertTrue(SettingsFixture.toastShows(again.getString(R.string.lock_cleared)));
    }
}
