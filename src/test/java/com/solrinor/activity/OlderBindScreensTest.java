/*
 * Checks the older binding wait screen, BindDeviceActivity: on start it puts the network held in
 * UserInfoBean in front of the encrypted "wifi_info" list, and a countdown on the main looper ends
 * in an exit dialog. A plain activity pushed on ActivityStack plays the device list, so the test
 * can show that leaving the dialog finishes only the bind screen.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.util.ActivityStack;
import com.solrinor.util.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The older binding wait screen, as the older add-device flow starts it. */
@RunWith(RobolectricTestRunner.class)
public class OlderBindScreensTest {

    @Test
    public void wifiIsRememberedAndTheCountdownEndsInTheExitDialog() throws Exception {
        UserInfoBean.getInstance().setNetName("home");
        UserInfoBean.getInstance().setNetPassWord("abc12345");
        UserInfoBean.getInstance().setNetType("private");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.getInstance().addActivity(list);// the device list under the add-device screens
        RuntimeEnvironment.getApplication().getSharedPreferences("wifi_info", Context.MODE_PRIVATE).edit()
                .putString("wifi_info", CryptoUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER", "office/xyz98765/true")).commit();// saved on an earlier visit
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindDeviceActivity.class).putExtra("bindMode", "1").putExtra("type", "q1");
        BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class, intent).setup().get();

        String saved = bind.getSharedPreferences("wifi_info", Context.MODE_PRIVATE).getString("wifi_info", "");
        // The new network comes first and the earlier one follows, comma-separated, each as name,
        // password and flag joined by slashes.
        assertEquals("home/abc12345/true,office/xyz98765/true", CryptoUtil.decrypt("ENCRYPTION_KEY_PLACEHOLDER", saved));
        // Encrypting the same text twice gives different results, so the saved value is checked
        // only after decrypting it.
        assertNotEquals("the same networks are not saved as the same text", CryptoUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER", "home/abc12345/true,office/xyz98765/true"), saved);
        // Three seconds in, the text reads 7 s: the countdown starts at 10 and drops one per
        // second.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Back to the list in 7 s", ((TextView) bind.findViewById(R.id.countdownTxt)).getText().toString());
        assertFalse(bind.exitDialog.isShowing());

        // Nine more seconds makes twelve, past the ten-second countdown, so the exit dialog shows.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(bind.exitDialog.isShowing());
        // btnNo closes the bind screen but leaves the activity under it open.
        bind.exitDialog.findViewById(R.id.btnNo).performClick();
        assertTrue(bind.isFinishing());
        assertFalse(list.isFinishing());
    }
}
