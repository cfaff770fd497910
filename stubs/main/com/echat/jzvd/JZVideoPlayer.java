package com.echat.jzvd;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the chat's video-player fork (not served): the players' shared state, with the one fullscreen player playing. */
public abstract class JZVideoPlayer {
    static JZMediaInterface mediaInterface;
    /** The fullscreen player's engine and its screen over the window, while one plays. */
    static MediaPlayer player;
    static View screen;

    public static void setMediaInterface(JZMediaInterface media) {
        mediaInterface = media;
    }

    /** Stops the fullscreen player and takes its screen away. */
    public static void releaseAllVideos() {
        if (player != null) {
            player.release();
            ((ViewGroup) screen.getParent()).removeView(screen);
            player = null;
            screen = null;
        }
    }

    /** Whether a fullscreen player took the back press: it is closed. */
    public static boolean backPress() {
        boolean playing = player != null;
        releaseAllVideos();
        return playing;
    }
}
