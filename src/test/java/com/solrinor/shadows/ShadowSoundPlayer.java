package com.solrinor.shadows;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stands in for the media player (the speaker itself is ShadowSpeaker): every sound the app loads (a raw resource, a file) plays for
 * 200 ms, where Robolectric would refuse a source it was not told about.
 */
@Implements(MediaPlayer.class)
public class ShadowSoundPlayer extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo(200, 0));
        }
        super.doSetDataSource(dataSource);
    }
}
