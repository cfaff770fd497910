/*
 * Taps the guide image on the video screen and checks that the image is hidden, the player is
 * shown, and the player holds the bundled guide clip's raw resource URI.
 */
package com.solrinor.activity.mine;

import android.net.Uri;
import android.view.View;

import com.solrinor.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void tappingTheGuideImagePlaysTheGuideVideo() {
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        View player = video.findViewById(R.id.mVideoView);
        video.findViewById(R.id.guide_img).performClick();
        assertEquals(View.GONE, video.findViewById(R.id.guide_img).getVisibility());
        assertEquals(View.VISIBLE, player.getVisibility());
        // VideoView keeps its URI in a private field, so the test reads that field by reflection.
        Uri playing = ReflectionHelpers.getField(player, "mUri");
        // The URI is built from the package name, the raw folder and the numeric resource id of
        // the clip.
        assertEquals("android.resource://com.solrinor.activity/raw/" + R.raw.prompt, playing.toString());
    }
}
