/*
 * Builds the About screen under Robolectric and checks the version label it shows. It then taps
 * the website row and checks that the screen asks to open a WebViewActivity with the site address
 * in its url extra.
 */
package com.solrinor.activity.mine;

import android.content.Intent;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheWebsite() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label is read only after setup() has run the full create, start and resume
        // cycle, so any text the screen sets while starting is already in place.
        assertEquals("V2.0.0", ((TextView) about.findViewById(R.id.versionTv)).getText().toString());

        about.findViewById(R.id.rlWeb).performClick();
        // Robolectric records a launch request instead of starting it, so the intent is read back
        // from the activity's shadow.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com", web.getStringExtra("url"));
    }
}
