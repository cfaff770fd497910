package com.echat.jzvd;

/** Stand-in for the chat's video-player fork (not served): the players' shared state. */
public abstract class JZVideoPlayer {
    static JZMediaInterface mediaInterface;

    public static void setMediaInterface(JZMediaInterface media) {
        mediaInterface = media;
    }

    /** Nothing plays inside the app: the platform's player does (see JZVideoPlayerStandard). */
    public static void releaseAllVideos() {
    }

    /** Whether a fullscreen player took the back press; the platform's player is its own screen. */
    public static boolean backPress() {
        return false;
    }
}
