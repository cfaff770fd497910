/*
 * Opens the Help screen and taps each row in turn. The issues, guide-video and chat rows are each
 * checked by the class of the activity they start. The mail row shows a dialog, and confirming it
 * puts the support address on the clipboard.
 */
package com.solrinor.activity.mine;

import android.content.ClipboardManager;
import android.content.Context;

import com.landaria.echatsdk.ui.activity.EChatChatActivity;
import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Taps a row and returns the class name of the launch it recorded; each call takes the next
     * launch off the shadow's queue, so rows must be tapped in the order they are checked.
     */
    private static String opened(HelpActivity help, int row) {
        help.findViewById(row).performClick();
        return shadowOf(help).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheIssuesTheGuideVideoAndTheChatAndCopyTheMail() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Help", help.getTitleString());
        assertEquals(WebViewActivity.class.getName(), opened(help, R.id.rlIssues));
        assertEquals(VideoActivity.class.getName(), opened(help, R.id.rlVideo));
        assertEquals(EChatChatActivity.class.getName(), opened(help, R.id.rlServer));

        help.findViewById(R.id.rlMail).performClick();
        // The address reaches the clipboard only after the dialog's right button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        ClipboardManager clipboard = (ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@example.com", clipboard.getText().toString());
    }
}
