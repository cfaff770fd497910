package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

/** Stand-in for ijkplayer (not served): the platform's MediaPlayer. */
public class IjkMediaPlayer extends MediaPlayer {
}
