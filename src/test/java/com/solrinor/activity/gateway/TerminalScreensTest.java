/*
 * Covers the terminal screens of gateway SID. Terminals are added by form and by a scanned QR
 * code, then renamed, deleted and bound. The last test links a door sensor to the siren. Each test
 * signs in through GatewayFixture, builds a screen with an intent naming the gateway, acts on
 * views or dialogs and checks the store through terminal(sn). The QR test supplies pictures to
 * ShadowPhoneCamera through a system property and swaps it while the screen runs.
 */
package com.solrinor.activity.gateway;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solrinor.activity.R;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.shadows.ShadowPhoneCamera;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.CustomProgress;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solrinor.activity.gateway.GatewayFixture.SID;
import static com.solrinor.activity.gateway.GatewayFixture.terminal;
import static com.solrinor.activity.gateway.GatewayFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TerminalScreensTest {

    @Before
    public void setUp() throws Exception {
        GatewayFixture.signIn();
    }

    @After
    public void tearDown() {
        CustomProgress.closeprogress();
    }

    @Test
    public void terminalAddedByFormOnceTheGatewayIsOnline() throws Exception {
        // status 0 makes the first add end with the offline toast and no stored terminal; status 1
        // then lets the same form succeed.
        ApiServer.store.gateways.get(SID).put("status", 0);
        AddTerminalActivity form = Robolectric.buildActivity(AddTerminalActivity.class, GatewayFixture.intent(AddTerminalActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.edt_code)).setText("104");
        ((EditText) form.findViewById(R.id.edt_sn)).setText("T104002");
        form.findViewById(R.id.btn_add).performClick();
        waitFor(() -> "The gateway is offline".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(terminal("T104002"));

        ApiServer.store.gateways.get(SID).put("status", 1);
        form.findViewById(R.id.btn_add).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("OK", shadowOf(form).getResultIntent().getStringExtra("add"));
        // The form gave only code and sn, yet the stored terminal is named Siren for code 104.
        assertEquals("Siren", terminal("T104002").getString("name"));
        assertEquals("104", terminal("T104002").getString("code"));
    }

    /** A picture of the QR code of text, as a file. */
    private static File qrPicture(String text) throws Exception {
        // Encodes text as a 240 by 240 matrix and paints set modules black and the rest white,
        // pixel by pixel, so the image matches the matrix exactly.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The file is deleted when the JVM exits.
        File file = File.createTempFile("terminal", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void terminalAddedByScanningItsQrCode() throws Exception {
        // The first picture's text is not in the terminal form, so the scan must be rejected with
        // a toast while the screen stays open.
        System.setProperty(ShadowPhoneCamera.IMAGE, qrPicture("http://example.com/").getPath());
        try {
            AddTerminalToQrActivity scan = Robolectric.buildActivity(AddTerminalToQrActivity.class,
                    GatewayFixture.intent(AddTerminalToQrActivity.class)).setup().get();
            waitFor(() -> "This QR code is not a terminal's".equals(ShadowToast.getTextOfLatestToast()));
            ImageButton torch = scan.findViewById(R.id.btn_flash);
            torch.performClick();
            // The torch click must switch the button's image to flash_on.
            assertEquals(R.drawable.flash_on, shadowOf(torch.getDrawable()).getCreatedFromResId());
            // Once the property names a picture of code 105 with sn and mcode, the screen finishes
            // and the store holds a Socket with mcode M7.
            System.setProperty(ShadowPhoneCamera.IMAGE, qrPicture("code:105&sn:T105002&mcode:M7").getPath());
            waitFor(scan::isFinishing);
            assertEquals("OK", shadowOf(scan).getResultIntent().getStringExtra("add"));
            assertEquals("Socket", terminal("T105002").getString("name"));
            assertEquals("M7", terminal("T105002").getString("mcode"));
        } finally {
            // Cleared in finally so a failed test leaves no picture set for the next.
            System.clearProperty(ShadowPhoneCamera.IMAGE);
        }
    }

    private TerminalSetActivity terminalSet(String sn) {
        // index 2 goes in and, on deletion, must come back unchanged in the result.
        return Robolectric.buildActivity(TerminalSetActivity.class, GatewayFixture.intent(TerminalSetActivity.class)
                .putExtra("terminal", GatewayFixture.bean(sn)).putExtra("index", 2)).setup().get();
    }

    @Test
    public void terminalRenamedThenDeleted() throws Exception {
        TerminalSetActivity set = terminalSet("T001001");
        assertEquals("Door sensor", ((TextView) set.findViewById(R.id.tv_name)).getText().toString());
        set.findViewById(R.id.rlName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("Front door");
        dialog.findViewById(R.id.btnRight).performClick();
        waitFor(() -> "Front door".equals(((TextView) set.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("Front door", terminal("T001001").getString("name"));
        // Back returns RESULT_OK with the renamed terminal bean.
        set.findViewById(R.id.imgbtnBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals("Front door", ((TerminalInfoBean) shadowOf(set).getResultIntent().getSerializableExtra("terminal")).getName());

        TerminalSetActivity again = terminalSet("T001001");
        // The test confirms nothing after this click; the screen must finish with delete true and
        // the terminal gone.
        again.findViewById(R.id.btn_delete).performClick();
        waitFor(again::isFinishing);
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("delete", false));
        assertEquals(2, shadowOf(again).getResultIntent().getIntExtra("index", -1));
        assertNull(terminal("T001001"));
    }

    @Test
    public void sirenBoundOnceItAnswers() throws Exception {
        TerminalSetActivity set = terminalSet("T104001");
        set.findViewById(R.id.rlBind).performClick();
        // The start label toggles between Start and Stop binding; during the wait the siren's
        // bound flag must turn to 1.
        TextView start = ShadowDialog.getLatestDialog().findViewById(R.id.start_bind_tv);
        start.performClick();
        assertEquals("Stop binding", start.getText().toString());
        waitFor(() -> "1".equals(terminal("T104001").getString("bound")));
        start.performClick();
        assertEquals("Start binding", start.getText().toString());
    }

    @Test
    public void relationCheckedAndUncheckedIsStored() throws Exception {
        TerminalRelActivity rel = Robolectric.buildActivity(TerminalRelActivity.class, GatewayFixture.intent(TerminalRelActivity.class)
                .putExtra("sn", "T104001")).setup().get();
        ListView list = rel.findViewById(R.id.terminal_rel_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Measuring and laying out at 480 by 800 creates the list's children, so getChildAt can
        // reach row 1, the door sensor.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView name = list.getChildAt(1).findViewById(R.id.tv_name);
        assertEquals("Door sensor", name.getText().toString());
        list.getChildAt(1).findViewById(R.id.cb_bind).performClick();
        // Checking the box stores isaomrel 1 with rel naming the siren; the shared UserInfoBean
        // list then follows, with the door sensor at index 3.
        waitFor(() -> "1".equals(terminal("T001001").getString("isaomrel")));
        assertEquals("T104001", terminal("T001001").getString("rel"));
        waitFor(() -> UserInfoBean.getInstance().getTerminalInfoBeanList() != null
                && "1".equals(UserInfoBean.getInstance().getTerminalInfoBeanList().get(3).getIsaomrel()));
        list.getChildAt(1).findViewById(R.id.cb_bind).performClick();
        waitFor(() -> "0".equals(terminal("T001001").getString("isaomrel")));
        waitFor(() -> !((android.widget.CheckBox) list.getChildAt(1).findViewById(R.id.cb_bind)).isChecked());// the app's reply comes after the store's change
    }
}
